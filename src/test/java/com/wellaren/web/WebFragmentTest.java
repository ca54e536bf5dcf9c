/*
 * Tests the web screen by driving the WebViewClient, WebChromeClient and download listener that
 * the fragment installs, reaching them through Robolectric's ShadowWebView. Each test first calls
 * open with a module id. It then invokes the callbacks the way a real WebView would and checks the
 * shadow's record of loads, history calls, started intents, toasts, menus and preferences. open
 * overwrites every per-screen field, so in a test that opens twice, later checks apply to the
 * second screen. Intents are read from the application's started-activity queue one at a time, so
 * each check consumes exactly one launch.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellaren.TestUi;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.xenzoo.social.earn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The web screen in MainActivity: modules 1 ("Link") and 2 (HTML) of the app data file. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private static final String LINK = "https://example.com/";
    /**
     * Holds the shared application; state set on it, such as metadata.theme, is what a later open
     * in the same test reads.
     */
    private ApplicationContext app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private ShadowWebView shadow;
    /**
     * The client and chrome fields are the callbacks the fragment registered, read back from the
     * shadow rather than created here.
     */
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /**
     * setup drives the activity through create, start, resume and visible, so the fragment has
     * loaded its module before open returns.
     */
    private void open(long moduleId) {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ARG_MODULE_ID", moduleId)).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web);
        shadow = shadowOf(web);
        client = shadow.getWebViewClient();
        chrome = shadow.getWebChromeClient();
    }

    /** A link tapped on an idle page. */
    private boolean route(String url) {
        // Finishing a page first makes the next URL count as a user tap. After onPageStarted
        // without a finish, the same call is treated as a redirect instead, as
        // repeatedAndRedirectedLinksStayHere shows. A true result means the WebView must not load
        // the URL itself.
        client.onPageFinished(web, "about:blank");
        return client.shouldOverrideUrlLoading(web, url);
    }

    private Intent started(String action, String data) {
        // getNextStartedActivity removes the intent it returns. If nothing was started it returns
        // null, and the assertions then fail with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Matches the launched screen by component class name only; action and data are not
        // checked here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int icon(Menu menu, int id) {
        // The icon's source resource id is how the light and dark icon variants are told apart.
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void openLoadsTheLinkWithTitleProgressReadStateAndBridge() {
        open(1);
        assertEquals(LINK, shadow.getLastLoadedUrl());
        // The module load carries its own Accept-Language header as an additional HTTP header.
        assertEquals("en-US,en;q=0.8", shadow.getLastAdditionalHttpHeaders().get("Accept-Language"));
        // The title starts as "Social Earn" and is replaced by each title the chrome client
        // reports.
        assertEquals("Social Earn", activity.getSupportActionBar().getTitle());
        chrome.onReceivedTitle(web, "Example Domain");
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
        // Opening a module marks it read in the read_state preferences: key web-link for module 1
        // and web-about for module 2.
        assertTrue(app.getSharedPreferences("read_state", 0).getBoolean("web-link", false));

        ProgressBar progress = activity.findViewById(R.id.web_progress);
        // Below 100 the bar is shown with that progress value; at 100 it is set to GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The page-side bridge is registered under the name WellaRen; getDisplayTheme reports
        // LIGHT while the theme is unchanged.
        WebFragment.JsInterface bridge = (WebFragment.JsInterface) shadow.getJavascriptInterface("WellaRen");
        bridge.showToast("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void openLoadsAnHtmlModuleUnderTheBaseUrl() {
        open(2);
        ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
        assertEquals("http://wellaren_base", page.baseUrl);
        assertTrue(page.data.contains("<h1>About</h1>"));
        assertNull(shadow.getLastLoadedUrl());
        assertTrue(app.getSharedPreferences("read_state", 0).getBoolean("web-about", false));
    }

    @Test
    public void menuFollowsHistoryLoadingStateModuleTypeAndTheme() {
        open(1);
        Menu menu = TestUi.menu(activity);
        // On a fresh page with no history, only refresh is visible, and the light theme chooses
        // black or light icons.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_light_navigation_back, icon(menu, R.id.menu_backward));

        // Starting a page makes cancel visible, and two history entries make backward visible.
        client.onPageStarted(web, "https://example.com/next", null);
        shadow.pushEntryToHistory(LINK);
        shadow.pushEntryToHistory("https://example.com/next");
        menu = TestUi.menu(activity);
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());

        TestUi.select(activity, R.id.menu_backward);
        assertEquals(1, shadow.getGoBackInvocations());
        // After one goBack, the shadow history has a forward entry, so forward appears.
        assertTrue(TestUi.menu(activity).findItem(R.id.menu_forward).isVisible());
        TestUi.select(activity, R.id.menu_forward);
        assertEquals(1, shadow.getGoForwardInvocations());
        TestUi.select(activity, R.id.menu_refresh);
        assertEquals(1, shadow.getReloadInvocations());

        // DARK is written to the shared metadata before the second open, so the new screen builds
        // dark-theme icons. An HTML module also hides refresh.
        app.metadata.theme.PrimaryBgColor = "DARK";
        open(2);
        menu = TestUi.menu(activity);
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.holo_dark_navigation_cancel, icon(menu, R.id.menu_cancel));
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(menu, R.id.menu_refresh));
    }

    @Test
    public void linksForOtherAppsLeaveTheApp() {
        open(1);
        assertTrue(route("https://example.com/latest.rss"));
        started(Intent.ACTION_VIEW, "https://example.com/latest.rss");
        // A protocol-relative link is given the http: scheme before being handed on.
        assertTrue(route("//redirect.disqus.com/url?u=x"));
        started(Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x");
        assertTrue(route("https://twitter.com/intent/tweet?url=x"));
        started(Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x");
        assertTrue(route("market://details?id=com.example.app"));
        started(Intent.ACTION_VIEW, "market://details?id=com.example.app");
        assertTrue(route("wellaren.youtube:abc123"));
        // The wellaren.youtube: prefix is rewritten to vnd.youtube:, and the id after it also
        // travels as the VIDEO_ID extra.
        assertEquals("abc123", started(Intent.ACTION_VIEW, "vnd.youtube:abc123").getStringExtra("VIDEO_ID"));
        assertTrue(route("wtai://wp/mc;5551234"));
        started(Intent.ACTION_VIEW, "tel:5551234");
        assertTrue(route("tel:5551234"));
        started(Intent.ACTION_DIAL, "tel:5551234");
        assertTrue(route("mailto:team@example.com"));
        started(Intent.ACTION_SENDTO, "mailto:team@example.com");
        assertTrue(route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        started(Intent.ACTION_VIEW, "market://search?q=pname:com.example.scanner");
        // geo:, about:blank and the simple-loading page start no activity; the check after them
        // finds the queue empty, and only about:blank is left to the WebView.
        assertTrue(route("geo:0,0?q=cafe"));
        assertFalse(route("about:blank"));
        assertTrue(route("https://example.com/simple-loading.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linksForTheAppOpenItsScreens() {
        open(2);
        // The text after wellaren.video: becomes the URL extra for the video player.
        assertTrue(route("wellaren.video:https://example.com/v.mp4"));
        assertEquals("https://example.com/v.mp4", started(ExoMediaPlayerActivity.class).getStringExtra("URL"));
        // Audio links open the audio player and do not pass the address as an extra; streamUrl and
        // video=false are set on the shared media manager instead.
        assertTrue(route("wellaren.audio:https://example.com/a.mp3"));
        started(MediaPlayerActivity.class);
        assertEquals("https://example.com/a.mp3", app.mediaManager.streamUrl);
        assertFalse(app.mediaManager.video);
        assertTrue(route("http://wellaren_baseexample.com/terms"));
        assertEquals("http://example.com/terms", started(WebBrowserActivity.class).getStringExtra("URL"));
        assertTrue(route("https://example.com/page.html"));
        assertEquals("https://example.com/page.html", started(WebBrowserActivity.class).getStringExtra("URL"));
        // Media and image links, including .mp4 with a query string and .png, open
        // WebActionActivity instead of the browser.
        assertTrue(route("https://example.com/clip.mp4?t=1"));
        assertEquals("https://example.com/clip.mp4?t=1", started(WebActionActivity.class).getStringExtra("URL"));
        assertTrue(route("https://example.com/photo.png"));
        started(WebActionActivity.class);
    }

    @Test
    public void repeatedAndRedirectedLinksStayHere() {
        open(1);
        assertTrue(route("https://example.com/page.html"));
        started(WebBrowserActivity.class);
        // Tapping the same URL again is consumed without a second launch, until a pause and resume
        // lets it open again.
        assertTrue(route("https://example.com/page.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.pause().resume();
        assertTrue(route("https://example.com/page.html"));
        started(WebBrowserActivity.class);

        // While a page is loading, the override is treated as a redirect: the new URL is loaded in
        // this WebView and no screen opens.
        client.onPageStarted(web, LINK, null);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/moved.html"));
        assertEquals("https://example.com/moved.html", shadow.getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadsGoToTheDownloadManagerOnlyWithPermission() {
        open(1);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // onDownloadStart arguments are URL, user agent, content disposition, MIME type and
        // length. Without storage permission, no request is queued and permission is requested
        // with code 123.
        shadow.getDownloadListener().onDownloadStart("https://example.com/files/report.pdf", "", null, "application/pdf", 10);
        assertEquals(0, downloads.getRequestCount());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadow.getDownloadListener().onDownloadStart("https://example.com/files/report.pdf", "", null, "application/pdf", 10);
        DownloadManager.Request request = downloads.getRequest(0);
        // Once permission is granted, the title is the URL's last path segment, and the file goes
        // to the app's external Download folder with both Wi-Fi and mobile allowed.
        assertEquals("report.pdf", shadowOf(request).getTitle());
        assertEquals(Uri.fromFile(new java.io.File(app.getExternalFilesDir("Download"), "report.pdf")), shadowOf(request).getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, shadowOf(request).getAllowedNetworkTypes());
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());

        // With download_wifi_only set, a tapped .zip link also becomes a download, as request
        // index 1, limited to Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_wifi_only", true).commit();
        assertTrue(route("https://example.com/files/archive.zip"));
        request = downloads.getRequest(1);
        assertEquals("archive.zip", shadowOf(request).getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
    }

    @Test
    public void chosenFileReachesThePageAndCancelAnswersNull() {
        open(1);
        List<Uri[]> answers = new ArrayList<>();
        // The modern chooser answers with a one-element Uri array built from the result's data.
        chrome.onShowFileChooser(web, answers::add, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
        assertEquals(Uri.parse("file:///sdcard/notes.txt"), answers.get(0)[0]);

        List<Uri> single = new ArrayList<>();
        ValueCallback<Uri> callback = single::add;
        ((WebFragment.ChromeClient) chrome).openFileChooser(callback);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, single.size());
        assertNull(single.get(0));
    }

    @Test
    public void loadErrorShowsTheErrorPageAndRefreshReloadsTheModule() {
        open(1);
        // Loading another URL first means the later refresh must reload the module link, not just
        // the failing page.
        web.loadUrl("https://example.com/elsewhere");
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "https://example.com/elsewhere");
        assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Page not found"));
        // After an error, refresh calls loadUrl on the module link instead of reload(), so the
        // reload count stays 0.
        TestUi.select(activity, R.id.menu_refresh);
        assertEquals(LINK, shadow.getLastLoadedUrl());
        assertEquals(0, shadow.getReloadInvocations());
    }

    @Test
    public void disqusSignInAndOutAndCommentPagesReloadTheContent() {
        open(1);
        web.loadUrl("https://example.com/elsewhere");
        // A finished Disqus login-success page reloads the module link and clears history.
        client.onPageFinished(web, "http://disqus.com/next/login-success/");
        assertEquals(LINK, shadow.getLastLoadedUrl());
        assertTrue(shadow.wasClearHistoryCalled());

        // A cookie is set so that the logout step can be seen clearing it.
        CookieManager.getInstance().setCookie("https://example.com", "session=1");
        web.loadUrl("https://example.com/elsewhere");
        client.onPageFinished(web, "http://disqus.com/logout");
        assertEquals(LINK, shadow.getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));

        web.loadUrl("https://example.com/elsewhere");
        // Starting a comment URL also reloads the module link.
        client.onPageStarted(web, "http://comment/thread", null);
        assertEquals(LINK, shadow.getLastLoadedUrl());
    }

    @Test
    public void historySurvivesRecreation() {
        open(1);
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        // recreate destroys and rebuilds the activity, so the WebView must be looked up again from
        // the new activity.
        controller.recreate();
        WebView restored = controller.get().findViewById(R.id.web);
        assertEquals(2, restored.copyBackForwardList().getSize());
        assertEquals("https://example.com/b", restored.copyBackForwardList().getCurrentItem().getUrl());
        // The restored WebView holds both entries, with b current, and loads b itself.
        assertEquals("https://example.com/b", shadowOf(restored).getLastLoadedUrl());
    }
}
