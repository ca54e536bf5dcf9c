/*
 * Shows a forum module's account screen as two cardslib cards. The account card's rows depend on
 * sign-in state and module config, and the forum card links to People and Statistics. Once the
 * activity is created, an AccountLoadTask loads the module config and, if there is no account,
 * signs in with stored credentials; it then rebuilds both cards and fades out the progress bar.
 * The Refresh menu item reruns the task, as do request code 111 in onActivityResult and a
 * confirmed sign-out outside MainActivity. Row clicks open per-module activities with the id under
 * ARG_MODULE_ID, and the menu's search view sends submitted queries to ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.util.AsyncTaskBase;
import com.wellaren.web.BaseFragment;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xenzoo.social.earn.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the search view's query and close listener, so the three SearchView
 * callbacks below handle the menu search for this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Application-wide state, cast from the activity's application context in onCreate; it
     * supplies the theme metadata, the forum manager and the forum preferences used throughout,
     * including by the inner card classes.
     */
    protected ApplicationContext context;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the ARG_MODULE_ID argument and passed unchanged to every activity this fragment
     * starts and to the forum manager calls.
     */
    protected long moduleId;
    /**
     * Looked up from the forum manager by moduleId; the load task, the menu and both cards read
     * its config, account and sign-in flags, so it must be set before any of them run.
     */
    private ForumModule module;
    /**
     * Holds the most recent load task, so Refresh can check whether a load is still running before
     * starting another.
     */
    private AccountLoadTask loadTask;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the refresh and
        // search items never appear.
        setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme's PrimaryBgColor string chooses the layout: exactly "DARK" gives the dark
        // layout, and any other value gives the light one. The same test picks header title
        // colours and row layouts below.
        if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getLong returns 0 when the argument is absent, so a fragment created without
        // ARG_MODULE_ID would look up module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Get Module
        module = context.forumManager.getModule(moduleId);

        // Both cards start hidden and only become visible in onPostExecute, so the user sees only
        // the progress indicator until the first load has completed.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load starts here, after the module and card views are in place, because
        // onPostExecute needs both.
        loadTask = new AccountLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // module is read here, so this assumes onActivityCreated has already run; any exception in
        // this block is logged and leaves the menu as inflated.
        try {
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guests may search or the user is signed in, and only
            // when hosted by MainActivity; in every other case the item is hidden.
            if ((module.isGuestSearchEnabled() || module.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);

                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);

                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the system gives searchable info for the hosting activity's component,
                    // the view is wired to it; otherwise it only relies on the listeners set next.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                // Change Icon Color
                if (ColorUtils.getContrastColor(Color.parseColor(context.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
                    itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case (R.id.menu_refresh):
                // Refresh
                if ((loadTask == null) || (loadTask.status == AsyncTaskBase.Status.FINISHED)) {
                    loadTask = new AccountLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result with request code 111 reloads the account cards, whatever the result code
            // and data; other request codes are ignored.
            case 111:
                loadTask = new AccountLoadTask();
                loadTask.execute();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Open Search
        Intent intent = new Intent(context, ForumSearchActivity.class);
        // The search activity receives the module id and the raw query text; collapsing the action
        // view afterwards closes the search field once the search screen has been launched.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView apply its default close behaviour instead of consuming
        // the event.
        return false; // close the action view
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling; searching happens
        // only on submit.
        return false;
    }

    /**
     * The load follows the onPreExecute / doInBackground / onPostExecute sequence of
     * AsyncTaskBase: it shows the progress bar, ensures config and sign-in, then rebuilds both
     * cards.
     */
    private class AccountLoadTask extends AsyncTaskBase {

        @Override
        protected Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected void onPreExecute() {
            // show progress
            try {
                // getView() can be null if the view is gone; the resulting exception is logged
                // instead of stopping the load.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // After detaching, getString and getActivity used by the cards would fail, so the
            // whole UI update is skipped.
            if (!isAdded()) {
                // Fragment is not attached to the activity anymore
                // In this case the following code could crash the app
                return;
            }

            // Account
            AccountCard card1 = new AccountCard(context);
            card1.init();

            // The first load sets the card on the empty view, and later reloads replace the card
            // already attached to that view.
            if (accountCard.getCard() == null)
                accountCard.setCard(card1);
            else
                accountCard.replaceCard(card1);

            accountCard.setVisibility(View.VISIBLE);

            // Forum
            ForumLinksCard card2 = new ForumLinksCard(context);
            card2.init();

            if (forumCard.getCard() == null)
                forumCard.setCard(card2);
            else
                forumCard.replaceCard(card2);

            forumCard.setVisibility(View.VISIBLE);

            // hide progress
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener sets the bar to GONE when the fade ends; a view animation alone
                    // does not change visibility, so the bar would be drawn again once the
                    // animation finishes.
                    a.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(a);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Each step runs only when needed: config is loaded when missing, and sign-in happens only
         * when there is no account. Saved username and password are copied into the manager only
         * if it has no credentials yet. Any exception is logged and gives false.
         */
        private Boolean loadAccount() {
            try {
                if (module.config == null) {
                    context.forumManager.loadConfig(moduleId);
                }
                if (module.account == null) {
                    if (!context.forumManager.hasCredentials()) {
                        String username = context.forumPreferences.getUserName(module);
                        String password = context.forumPreferences.getPassword(module);
                        context.forumManager.setCredentials(username, password);
                    }
                    // signIn is expected to fill module.account, which AccountCard reads to decide
                    // between the signed-in and signed-out rows.
                    context.forumManager.signIn(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Hides the given progress bar at the end of the fade-out animation; start and repeat events
     * are ignored.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Calls the manager's signOut for this module and then clears the manager's username and
     * password. onPostExecute only checks whether the fragment is still attached and does nothing
     * else.
     */
    private class SignOutTask extends AsyncTaskBase {

        boolean loaded = false;

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!isAdded()) {
                    // Fragment is not attached to the activity anymore
                    // In this case the following code could crash the app
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            // The sign-out result is kept in loaded but not read by the code shown.
            loaded = context.forumManager.signOut(moduleId);
            // Clear stored credentials
            context.forumManager.userName = null;
            context.forumManager.password = null;

            return null;
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Forum card: a header titled with the forum string, plus link rows built by initChildren and
     * drawn by setupChildView with the theme's row layout.
     */
    public final class ForumLinksCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumHeaderCard header = new ForumHeaderCard(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        protected void initCard() {
            // With the empty view turned off the card shows no placeholder; in practice it always
            // has at least the Statistics row.
            setUseEmptyView(false);
        }

        @Override
        protected List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // The People row needs a loaded config, a member list that is not disabled, and either
            // guest member lists turned on ("1") or a signed-in user. For example, with config
            // loaded, guestMemberListEnabled "0" and no sign-in, only Statistics is listed.
            boolean isExtendedMember = ((module.config != null) && !module.isMemberListDisabled()
                    && ((module.config.guestMemberListEnabled != null && module.config.guestMemberListEnabled.equals("1")) || module.isSignedIn()));

            //People
            if (isExtendedMember) {
                ForumLinkItem item1 = new ForumLinkItem(this);
                item1.title = getString(R.string.people);
                item1.key = "PEOPLE";
                item1.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item1);
            }

            // Statistics
            ForumLinkItem item2 = new ForumLinkItem(this);
            item2.title = getString(R.string.statistics);
            item2.key = "STATISTICS";
            item2.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item2);

            return items;
        }

        @Override
        public View setupChildView(CardWithList.ListObject cardChild, View view) {
            // Change text
            TextView label = (TextView) view.findViewById(R.id.row_label);
            // The child layout must contain row_label, row_value and icon views, in both the dark
            // and the light row layout.
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumLinkItem item = (ForumLinkItem) cardChild;
            label.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Each icon is tinted light blue (red 60, green 178, blue 239) at alpha 200 of 255,
            // about 78 percent opaque, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Header for the forum card; it hides its image view when imageUrl is empty and loads the
         * URL through Fresco otherwise.
         */
        public final class ForumHeaderCard extends CardHeader {
            public String imageUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                // Configure the header content
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // An empty or null imageUrl hides the icon view entirely instead of
                        // leaving a blank placeholder.
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                Uri imageUri = Uri.parse(imageUrl);
                                // setOldController passes the view's current controller to the
                                // builder for reuse, and tap-to-retry is off so a failed load does
                                // not wait for a tap.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build());
                                builder.setTapToRetryEnabled(false);
                                ico.setController(builder
                                        .setOldController(ico.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle is the value given to setTitle in initCardHeader; its colour
                        // comes from the theme's title colour resource, using the same DARK test
                        // as the layouts.
                        title.setText(mTitle);
                        if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }

        public final class ForumLinkItem extends CardWithList.DefaultListObject {
            public String title;
            public String value;
            public int iconResId;

            /**
             * The click handler compares this key by exact string equality, so keys set in
             * initChildren() must match these constants.
             */
            public String key; // STATISTICS, PEOPLE

            /**
             * Every row gets its own click listener, which switches on the row's key and opens the
             * matching activity with the module id.
             */
            public ForumLinkItem(Card card) {
                super(card);

                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(CardWithList.ListObject card) {
                        ForumLinkItem item = (ForumLinkItem) card;

                        // The key must be non-null here, because equals is called on it;
                        // initChildren sets one for every row it creates.
                        if (item.key.equals("STATISTICS")) {
                            // Open Statistics
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);

                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }

        }

        @Override
        public int getChildLayoutId() {
            if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Account card: the header shows the signed-in username and avatar when available, and the
     * rows list sign-in actions or account actions depending on module state.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            AccountHeaderCard header = new AccountHeaderCard(getContext());
            // The username title and avatar URL are used only when signed in with a non-empty
            // username; otherwise the header shows the generic account title and the default
            // avatar.
            if (module.isSignedIn() && !TextUtils.isEmpty(module.account.userName)) {
                header.setTitle(module.account.userName);
                header.imageUrl = module.account.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }

            return header;
        }

        @Override
        protected void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // Row order is fixed by the sequence of checks below. Signed out with sign-up enabled
            // ("1") gives Sign in, Sign up. Signed in with messages and conversations enabled
            // gives Messages, Conversations, Profile, Sign out.
            if (!module.isSignedIn()) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // The Sign up row needs a loaded config whose signUpEnabled is exactly "1"; a null
            // config or any other value leaves only Sign in.
            if (!module.isSignedIn() && module.config != null && module.config.signUpEnabled != null && module.config.signUpEnabled.equals("1")) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.sign_up);
                item.key = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn() && module.isMessageEnabled()) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn() && module.isConversationEnabled()) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn()) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.profile);
                item.key = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (module.isSignedIn()) {
                AccountRowItem item = new AccountRowItem(this);
                item.title = getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public View setupChildView(CardWithList.ListObject cardChild, View view) {
            // Change text
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountRowItem item = (AccountRowItem) cardChild;
            label.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Header for the account card; unlike the forum header, it always shows an image, falling
         * back to a theme-specific default avatar resource when imageUrl is empty.
         */
        public final class AccountHeaderCard extends CardHeader {
            public String imageUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                // Configure the header content
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {
                            // Resource avatars are loaded through the same Fresco controller path
                            // as remote ones, so an empty URL and a real URL are handled alike.
                            // Any exception is logged and the icon stays as it was.
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    Uri imageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_dark);
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build());
                                    builder.setTapToRetryEnabled(false);
                                    ico.setController(builder
                                            .setOldController(ico.getController())
                                            .build());
                                } else {
                                    Uri imageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_light);
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build());
                                    builder.setTapToRetryEnabled(false);
                                    ico.setController(builder
                                            .setOldController(ico.getController())
                                            .build());
                                }
                            } else {
                                Uri imageUri = Uri.parse(imageUrl);
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build());
                                builder.setTapToRetryEnabled(false);
                                ico.setController(builder
                                        .setOldController(ico.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }

        }

        /**
         * Account row; its key picks the action in the click handler, and title, value and
         * iconResId feed setupChildView.
         */
        public final class AccountRowItem extends CardWithList.DefaultListObject {
            public String title;
            public String value;
            public int iconResId;

            /**
             * The click handler compares this key by exact string equality, so keys set in
             * initChildren() must match these constants.
             */
            public String key; // SIGNIN, SIGNUP, MESSAGE, CONVERSATION, PROFILE, SIGNOUT

            public AccountRowItem(Card card) {
                super(card);

                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public void onItemClick(CardWithList.ListObject card) {
                        AccountRowItem item = (AccountRowItem) card;
                        if (item.key.equals("MESSAGE")) {
                            // Open Messages
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);

                        } else if (item.key.equals("CONVERSATION")) {
                            // Open Conversations
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);

                        } else if (item.key.equals("SETTINGS")) {
                            // Open Settings
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);

                        } else if (item.key.equals("PEOPLE")) {
                            // Open People
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);

                        } else if (item.key.equals("PROFILE")) {
                            // Profile needs module.account for the username and user id, so the
                            // sign-in check guards against a cleared account.
                            if (module.isSignedIn()) {
                                // Open Profile
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", module.account.userName);
                                intent.putExtra("ARG_USER_ID", module.account.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            // Open Sign in
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up start from the hosting activity with request
                            // codes 3 and 7, so their results reach the activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            // Open Sign up
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // Confirm Sign out
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            // Sign-out happens only on Yes; No dismisses the dialog with no
                            // further action.
                            alert.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // Reset Account
                                            module.account = null;
                                            context.forumPreferences.setUserName(module, null);
                                            context.forumPreferences.setPassword(module, null);

                                            // Call Sign Out
                                            new SignOutTask().execute();

                                            // signout need to reload: the whole screen in
                                            // MainActivity, else the cards here
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).reload();
                                            } else {
                                                loadTask = new AccountLoadTask();
                                                loadTask.execute();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }

                });
            }

        }

        @Override
        public int getChildLayoutId() {
            if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }
    }
}
