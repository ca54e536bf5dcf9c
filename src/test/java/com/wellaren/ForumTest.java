/*
 * Drives the forum account screen inside MainActivity, the sign-in activity and the statistics
 * screen under Robolectric against a local forum server that answers from a JSON model loaded for
 * each test. Each test changes that model or the saved credentials, opens a screen for forum
 * module 3, and checks the card rows as read by rows(), the activities started, the toasts and
 * view visibility. The module object is shared with the app's ForumSessionManager, so pointing its
 * URL at the server redirects every call the screens make.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.account.ForumAccountFragment;
import com.xenzoo.social.earn.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import forum.server.ForumServer;

/** The forum account and statistics screens against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private ApplicationContext app;
    private ForumModule module;
    /**
     * The server's data: tests edit it in place, and later answers reflect the edits.
     */
    private JSONObject forum;
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The same ForumModule instance the screens use, so setting its url below redirects their
        // calls.
        module = app.forumManager.getModule(3);
        forum = ForumServer.load("stubs/forum/server/forum.json");
        server = new ForumServer(forum, 0);
        module.url = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends AppCompatActivity> T open(Class<T> type) throws Exception {
        // setup() takes the activity through create, start and resume; the id is put as a long
        // because getLongExtra reads it.
        T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("ARG_MODULE_ID", 3L)).setup().get();
        TestUi.finish();
        return activity;
    }

    private MainActivity openSignedIn() throws Exception {
        // Saved before opening, so the account screen's load signs in with them.
        app.forumPreferences.setUserName(module, "alice");
        app.forumPreferences.setPassword(module, "wonderland");
        return open(MainActivity.class);
    }

    /** "[header]", then "label" or "label=value" per row. */
    private static List<String> rows(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // A child with a header title is the card header; other children are rows whose value
            // may be empty, giving e.g. "Threads=2" or just "Sign in".
            TextView title = card.getChildAt(i).findViewById(R.id.card_header_title);
            TextView label = card.getChildAt(i).findViewById(R.id.row_label);
            TextView value = card.getChildAt(i).findViewById(R.id.row_value);
            rows.add(title != null ? "[" + title.getText() + "]"
                    : label.getText() + (value.length() > 0 ? "=" + value.getText() : ""));
        }
        return rows;
    }

    private static void click(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // Index 0 is the header, so the search starts at 1; a missing label fails the test.
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private Intent nextStarted(Class<?> type) {
        // Takes the next intent from the application's queue of started activities and also checks
        // that module id 3 was passed on.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /** A server giving one fixed answer to every call, for answers the stand-in never gives. */
    private String answering(String json) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path falls under the "/" context, so call()'s ".../forum/statistics" and every other
        // action reach this handler.
        odd.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length declared.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        return "http://127.0.0.1:" + odd.getAddress().getPort() + "/forum";
    }

    @Test
    public void openSignedOutShowsSignInSignUpPeopleAndStatistics() throws Exception {
        // With the config loaded a guest sees both Sign up and People; the light theme picks the
        // light default avatar.
        MainActivity activity = open(MainActivity.class);
        assertEquals(asList("[Account]", "Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "People", "Statistics"), rows(activity, R.id.card_forum));
        ImageView avatar = activity.findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
    }

    @Test
    public void openSignedInShowsTheAccountRows() throws Exception {
        MainActivity activity = openSignedIn();
        // The header shows the signed-in user name in place of "Account".
        assertEquals(asList("[alice]", "Messages", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "People", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void rowsFollowTheConfigFlags() throws Exception {
        JSONObject config = forum.getJSONObject("config");
        // With sign-up, the guest member list and messages off, a guest loses Sign up and People.
        config.put("signUpEnabled", "0").put("guestMemberListEnabled", "0").put("messageEnabled", "0");
        MainActivity activity = open(MainActivity.class);
        assertEquals(asList("[Account]", "Sign in"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "Statistics"), rows(activity, R.id.card_forum));

        // memberListDisabled hides People for members too; the config stored on the module is
        // cleared before the second screen opens.
        config.put("memberListDisabled", "1");
        module.config = null;
        activity = openSignedIn();
        // Messages stays hidden because messageEnabled is still "0".
        assertEquals(asList("[alice]", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void darkThemeTakesTheDarkLayouts() throws Exception {
        // ThemeManager holds this same Theme instance, so the next screen uses the dark title
        // colour and dark avatar.
        app.metadata.theme.PrimaryBgColor = "DARK";
        MainActivity activity = open(MainActivity.class);
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        ImageView avatar = activity.findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wrongPasswordOrDeadServerLeavesItSignedOut() throws Exception {
        app.forumPreferences.setUserName(module, "alice");
        app.forumPreferences.setPassword(module, "wrong");
        MainActivity activity = open(MainActivity.class);
        // A refused sign-in leaves the guest rows, and Sign up still shows because the config
        // loaded.
        assertFalse(module.isSignedIn());
        assertEquals(asList("[Account]", "Sign in", "Sign up"), rows(activity, R.id.card_account));

        // With the server down neither config nor sign-in succeeds, so every flag-guarded row is
        // missing and only Sign in and Statistics remain.
        server.stop();
        module.config = null;
        app.forumPreferences.setPassword(module, "wonderland");
        activity = open(MainActivity.class);
        assertFalse(module.isSignedIn());
        assertEquals(asList("[Account]", "Sign in"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void refreshAndRequest111ReloadBothCards() throws Exception {
        // Opened while the server is down, so the flag rows are missing until a refresh.
        server.stop();
        MainActivity activity = open(MainActivity.class);
        assertEquals(asList("[Account]", "Sign in"), rows(activity, R.id.card_account));

        server = new ForumServer(forum, 0);
        module.url = server.url();
        // The refresh menu item reloads both cards from the new server.
        TestUi.select(activity, R.id.menu_refresh);
        TestUi.finish();
        assertEquals(asList("[Account]", "Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertEquals(asList("[Forum]", "People", "Statistics"), rows(activity, R.id.card_forum));

        app.forumPreferences.setUserName(module, "bob");
        app.forumPreferences.setPassword(module, "builder");
        // Request code 111 delivered straight to the fragment also reloads, and that reload signs
        // in with the newly saved credentials.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        TestUi.finish();
        assertEquals("[bob]", rows(activity, R.id.card_account).get(0));
    }

    @Test
    public void searchIsShownToGuestsWhenEnabledAndOpensTheSearch() throws Exception {
        MainActivity activity = open(MainActivity.class);
        Menu menu = TestUi.menu(activity);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("points", true);
        // Submitting a query starts the search activity with the text in ARG_SEARCH_QUERY and the
        // module id.
        assertEquals("points", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));

        // With guestSearchEnabled off, a guest no longer gets the search item.
        forum.getJSONObject("config").put("guestSearchEnabled", "0");
        module.config = null;
        activity = open(MainActivity.class);
        assertFalse(TestUi.menu(activity).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void accountRowsOpenTheirScreens() throws Exception {
        MainActivity activity = open(MainActivity.class);
        click(activity, R.id.card_account, "Sign in");
        // Sign in and Sign up start for result with request codes 3 and 7, the codes
        // MainActivity.onActivityResult reloads on.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(activity, R.id.card_account, "Sign up");
        org.robolectric.shadows.ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());

        activity = openSignedIn();
        click(activity, R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);
        click(activity, R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);
        click(activity, R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        // The profile intent carries the signed-in account's name and the id "1" from the server's
        // answer.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signInSavesTheCredentialsAndTheReloadSignsIn() throws Exception {
        MainActivity activity = open(MainActivity.class);
        click(activity, R.id.card_account, "Sign in");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the account screen started, so ARG_MODULE_ID is the one that
        // screen set.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("carol");
        ((EditText) signIn.findViewById(R.id.password)).setText("singer");
        // The click saves both fields to preferences for module 3 and finishes with RESULT_OK.
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(signIn.isFinishing());
        assertEquals("carol", app.forumPreferences.getUserName(module));

        // Delivering the result for request code 3 makes MainActivity reload, and that load signs
        // in with the saved credentials.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestUi.finish();
        assertEquals(asList("[carol]", "Messages", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
    }

    @Test
    public void signOutAsksFirstThenSignsOutEverywhere() throws Exception {
        MainActivity activity = openSignedIn();
        click(activity, R.id.card_account, "Sign out");
        // No keeps the session and the saved credentials.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestUi.finish();
        assertTrue(module.isSignedIn());
        assertEquals("alice", app.forumPreferences.getUserName(module));
        // getStatistics sends the manager's session: the online count is 13 while the session
        // lasts and 12 once it ends.
        assertEquals(13L, (long) app.forumManager.getStatistics(3).data.totalOnline);

        click(activity, R.id.card_account, "Sign out");
        // Yes signs out on the server and clears the saved credentials as well as those the
        // manager holds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.finish();
        assertFalse(module.isSignedIn());
        assertNull(app.forumPreferences.getUserName(module));
        assertNull(app.forumPreferences.getPassword(module));
        assertNull(app.forumManager.userName);
        assertNull(app.forumManager.password);
        assertEquals(12L, (long) app.forumManager.getStatistics(3).data.totalOnline);
        assertEquals(asList("[Account]", "Sign in", "Sign up"), rows(activity, R.id.card_account));

        // Hosted by another activity, Yes signs out and the screen reloads itself.
        app.forumPreferences.setUserName(module, "alice");
        app.forumPreferences.setPassword(module, "wonderland");
        // ForumPeopleActivity has no behaviour of its own and only hosts the fragment, so
        // MainActivity.reload() plays no part here.
        AppCompatActivity host = open(ForumPeopleActivity.class);
        Fragment fragment = new ForumAccountFragment();
        // Copies the arguments of the fragment MainActivity created, so the module id key matches.
        fragment.setArguments(activity.getSupportFragmentManager().getFragments().get(0).getArguments());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestUi.finish();
        click(host, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.finish();
        assertFalse(module.isSignedIn());
        assertEquals(asList("[Account]", "Sign in", "Sign up"), rows(host, R.id.card_account));
    }

    @Test
    public void forumRowsOpenPeopleAndStatistics() throws Exception {
        MainActivity activity = open(MainActivity.class);
        // Both forum rows start their activity with the module id.
        click(activity, R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);
        click(activity, R.id.card_forum, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void statisticsShowOneGroupedRowPerFigureInOrder() throws Exception {
        // Here both Online and Guests online show 1,234; counts are grouped with commas.
        forum.put("guestsOnline", 1234);
        ForumStatisticsActivity activity = open(ForumStatisticsActivity.class);
        assertEquals(asList("[Statistics]", "Threads=2", "Posts=5", "Members=3", "Active members=2", "Online=1,234",
                "Guests online=1,234"), rows(activity, R.id.card_statistics_stats));
        // With figures present, the empty view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // Without it Online falls to 0 and Guests online loses its row, leaving the header plus
        // five rows.
        forum.remove("guestsOnline");
        TestUi.select(activity, R.id.menu_refresh);
        TestUi.finish();
        assertEquals("Online=0", rows(activity, R.id.card_statistics_stats).get(5));
        assertEquals(6, rows(activity, R.id.card_statistics_stats).size());
    }

    @Test
    public void statisticsRefreshAndRequest111Reload() throws Exception {
        ForumStatisticsActivity activity = open(ForumStatisticsActivity.class);
        JSONArray threads = forum.getJSONArray("threads");
        // Each added thread raises the Threads count by one on the next load.
        threads.put(new JSONObject().put("title", "New").put("posts", new JSONArray()));
        TestUi.select(activity, R.id.menu_refresh);
        TestUi.finish();
        assertEquals("Threads=3", rows(activity, R.id.card_statistics_stats).get(1));

        threads.put(new JSONObject().put("title", "Newer").put("posts", new JSONArray()));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Request code 111 reloads even with RESULT_CANCELED.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        TestUi.finish();
        assertEquals("Threads=4", rows(activity, R.id.card_statistics_stats).get(1));
    }

    @Test
    public void statisticsFailuresShowTheEmptyView() throws Exception {
        // A dead server shows the empty view and hides the card, with no toast.
        server.stop();
        ForumStatisticsActivity activity = open(ForumStatisticsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // A refusal toasts the server's message alongside the empty view.
        module.url = answering("{\"success\":false,\"message\":\"Statistics are private\"}");
        activity = open(ForumStatisticsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics are private", ShadowToast.getTextOfLatestToast());

        // Success with an empty data object gives all-null figures, so no rows and the empty view.
        module.url = answering("{\"success\":true,\"data\":{}}");
        activity = open(ForumStatisticsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void tappingAStatisticsRowToastsTheWholeValue() throws Exception {
        forum.put("guestsOnline", 1234567890123456789L);
        ForumStatisticsActivity activity = open(ForumStatisticsActivity.class);
        // The long grouped value is cut to its first 19 characters plus "..."; tapping the row
        // toasts it in full.
        assertEquals("Guests online=1,234,567,890,123,4...", rows(activity, R.id.card_statistics_stats).get(6));
        click(activity, R.id.card_statistics_stats, "Guests online");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.card_statistics_stats, "Threads");
        // A short value is toasted exactly as shown.
        assertEquals("2", ShadowToast.getTextOfLatestToast());
    }
}
