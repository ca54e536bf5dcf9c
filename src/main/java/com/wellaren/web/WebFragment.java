/*
 * Shows one module's web content in a WebView and sends links the WebView should not load itself
 * to other activities or to the system. onCreate looks up the Web and Module records by the
 * "ModuleId" argument. onViewCreated then sets up the WebView with the chrome client, the
 * URL-routing client, a download listener and a script bridge, and loads either a remote link or
 * inline HTML. The fields pageIdle, redirected, errorShown and lastUrl are written by the
 * WebViewClientImpl callbacks and read by the menu code, which runs again after each
 * supportInvalidateOptionsMenu call. A file picker opened by ChromeClient leaves a pending
 * callback that onActivityResult completes under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LanguageUtils;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xenzoo.social.earn.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("JavascriptInterface")
public final class WebFragment extends Fragment {

	/**
	 * Null until onViewCreated assigns it, which is why onPause, onResume and onPrepareOptionsMenu
	 * check it before use.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	private ApplicationContext appContext;
	private Long moduleId;
	private Module module;
	private Web web;
	/**
	 * Set when onReceivedError swaps in the error page and cleared when the module content is
	 * loaded again; the refresh item reads it to choose between reload() and a full reload of the
	 * module content.
	 */
	private boolean errorShown;
	/**
	 * Last URL taken by shouldOverrideUrlLoading; a second identical URL is swallowed until
	 * onResume clears this.
	 */
	private String lastUrl;

	/**
	 * Base URL for inline HTML and the error page; shouldOverrideUrlLoading rewrites links that
	 * start with it and opens them in WebBrowserActivity.
	 */
	private String baseUrl = "http://wellaren_base";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get application
		appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
		// getArguments() must not be null here; if the key is missing, Bundle.getLong returns 0,
		// and both lookups below use that id.
		moduleId = this.getArguments().getLong("ModuleId");
		web = appContext.dataManager.getWebByModuleId(moduleId);
		module = appContext.dataManager.getModule(moduleId);

		// Set Title
		((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(R.string.app_name);

		// Add this line in order for this fragment handle menu events.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the layout's root are not resolved
		// against the container.
		return inflater.inflate(R.layout.web_toolbar, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All setup runs in one try block, so an exception at any step is logged and every later
		// step, including the page load and marking as read, is skipped.
		try {
			progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
			progressBar.setMax(100);
			webView = (WebView) view.findViewById(R.id.web);

			// DOM storage is only enabled on API 7 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setDomStorageEnabled(true);
			}
			// Form data and passwords typed into pages are not stored by the WebView.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					false);
			// Every request from this WebView carries the user agent held by the application
			// context.
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(
					WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setUseWideViewPort(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The chrome client drives the progress bar and the action bar title, and opens file
			// pickers for upload fields.
			webView.setWebChromeClient(new ChromeClient((AppCompatActivity)this.getActivity()));
			webView.setWebViewClient(new WebViewClientImpl());
			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);

			// Requests focus on touch down and up so that a tapped input field can take the
			// keyboard; it returns false so the WebView still gets the event.
			webView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
					}
					return false;
				}
			});

			// Handles downloads started by the page. Below API 9 the URL goes to a viewer intent.
			// From API 9 it is queued with DownloadManager, but only if storage write permission
			// is already granted.
			webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype, long size) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} else {
						String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						// Without the permission, nothing is queued; the prompt is shown with
						// request code 123 and the user has to start the download again.
						if (EasyPermissions.hasPermissions(getActivity(), perms)) {
							// Check dir
							appContext.fileManager.ensureDownloadDir();

							DownloadManager dm = (DownloadManager) appContext
									.getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(
									Uri.parse(url));
							// One file name, built by fileManager from the URL and MIME type,
							// serves as the destination file, the notification title and the toast
							// text.
							String downloadTitle = appContext.fileManager.getDownloadFileName(null, url,
									mimetype);
							Uri destUri = appContext.fileManager.getDownloadUri(downloadTitle);
							request.setDestinationUri(destUri);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							else
								request.setShowRunningNotification(true);
							// With the wifi-only preference set, the request may not use mobile
							// data; otherwise both wifi and mobile are allowed.
							if (appContext.preferences.isDownloadOnWifiOnly())
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							else
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
										| DownloadManager.Request.NETWORK_MOBILE);

							// Roaming is always refused, whatever the wifi preference says.
							request.setAllowedOverRoaming(false);

							request.setTitle(downloadTitle);
							request.setDescription(url);
							// set a mime type for media scanning
							request.setMimeType(mimetype);
							dm.enqueue(request);
							Toast.makeText(
									appContext,
									getString(R.string.downloading) + ": "
											+ downloadTitle, Toast.LENGTH_LONG)
									.show();
						} else {
							EasyPermissions
									.requestPermissions(getActivity(),
											123,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
						}
					}
				}
			});

			// The page reaches this object as the global "WellaRen". From API 17 only
			// @JavascriptInterface methods are exposed to script.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Below API 17 no bridge is added, so getDisplayTheme and showToast cannot be
				// reached from script there.
				webView.addJavascriptInterface(new JsInterface(getActivity()),
						"WellaRen");
			}

			// The sync manager instance is created before CookieManager is used. A cookie setup
			// failure is only logged and does not stop the page load.
			try {
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				// Third-party cookies are enabled for this WebView only on API 21 and above.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				CookieSyncManager.getInstance().sync();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// Load Page
			if (savedInstanceState != null) {
				// On recreation, the saved history is restored instead of loading the module
				// content again; errorShown stays at its field default.
				webView.restoreState(savedInstanceState);
			} else {
				// For a "Link" module, getData() is treated as a URL and fetched with an
				// Accept-Language header. For any other type it is treated as HTML and loaded
				// under baseUrl.
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language",
							LanguageUtils.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(),
							"text/html", "UTF-8", "");
				}
				errorShown = false;
			}
			
			// Set Read
			appContext.readStateManager.markAsRead(module.getGuid());
		} catch (Exception e) {
			// Logs any failure in the setup above and leaves the fragment with whatever was set up
			// before the failure.
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView so that its timers and media stop while the fragment is not visible.
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onPause();
			else {
				// WebView.onPause() is called through reflection on
				// platforms older than API level 11.
				try {
					// Looks up onPause by name at runtime because it is not public API before API
					// 11; a failure only prints the stack trace.
					Class.forName("android.webkit.WebView")
							.getMethod("onPause", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Cleared on each resume so that a link tapped before leaving the screen can be opened
		// again.
		lastUrl = null;
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onResume();
			else {
				// WebView.onResume() is called through reflection on
				// platforms older than API level 11.
				try {
					// Reflective call used on API levels below 11, as in onPause.
					Class.forName("android.webkit.WebView")
							.getMethod("onResume", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		
		// This cast requires the host activity to be a MainActivity; the up button is turned on
		// every time the fragment resumes.
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		super.onResume();
	}

	/**
	 * Receives progress, title, video loading view and file chooser callbacks; it reads and writes
	 * the fragment's progressBar and upload callback fields.
	 */
	final class ChromeClient extends WebChromeClient {
		private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private ProgressBar videoProgressView;
		private AppCompatActivity activity;
		private ApplicationContext appContext;

		/**
		 * The activity supplies the application context, which is used to create the video
		 * progress view.
		 */
		public ChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			this.appContext = (ApplicationContext) this.activity
					.getApplicationContext();
		}

		// file upload callback (hidden method)
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Older WebViews call one of these openFileChooser overloads. Each one stores the
			// single-Uri callback and opens a chooser for any file type under request code 1.
			// acceptType and capture are ignored.
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		// file upload callback (hidden method)
		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType) {
			// Same as the one-argument overload; the raw ValueCallback is stored in the Uri-typed
			// field.
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		// file upload callback (hidden method)
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// Same as the other overloads; capture is not used.
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		// file upload callback (public method)
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> uploadMsg,
				FileChooserParams fileChooserParams) {
			// Stores the array callback. Returning true tells the WebView the app has taken over
			// and will call back, which onActivityResult does even on cancel.
			uploadMessageArray = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}

		// Support for video streaming
		public View getVideoLoadingProgressView() {
			// Built lazily on first request and reused for every later video.
			if (videoProgressView == null) {
				videoProgressView = new ProgressBar(appContext);
			}
			return videoProgressView;
		}

		/**
		 * progress runs from 0 to 100. Below 100 the bar is shown with that value; at 100 it is
		 * hidden and reset to 0 for the next load.
		 */
		public void onProgressChanged(WebView view, int progress) {
			if (progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				// Null or empty titles leave the current action bar title unchanged. A failure,
				// such as the fragment no longer being attached, is logged.
				if (!TextUtils.isEmpty(title)) {
					final ActionBar actionBar = ((AppCompatActivity) getActivity())
							.getSupportActionBar();
					actionBar.setTitle(title);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	/***
	 * Handling input event.
	 */

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle item selection
		switch (menuItem.getItemId()) {
		// After moving back, the menu is rebuilt so that onPrepareOptionsMenu can update the back
		// and forward items.
		case R.id.menu_backward:
			webView.goBack();
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_forward:
			webView.goForward();
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_refresh:
			// After the error page has been shown, the current entry is the inline error HTML, so
			// the module's original URL or HTML is loaded again and the flag is cleared.
			if (errorShown) {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language",
							LanguageUtils.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(),
							"text/html", "UTF-8", "");
				}
				errorShown = false;
			} else {
				// Without an error, a Link module reloads its current page, and an HTML module
				// reloads its HTML from the record.
				if (web.getType().equals("Link"))
					webView.reload();
				else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(),
							"text/html", "UTF-8", "");
				}
			}
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		// Stops the current load; the menu is rebuilt so Refresh can come back once pageIdle
		// changes.
		case R.id.menu_cancel:
			webView.stopLoading();
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * This is the entry point for creating your options menu. You add items to
	 * the menu then specify an XML file that actually defines each menu item.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Add menu items
		inflater.inflate(R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * pageIdle is false from onPageStarted or an overridden URL until onPageFinished. redirected
	 * is set when a new URL is overridden before the previous load finished.
	 */
	boolean pageIdle = true;
	boolean redirected = false;

	public void onPrepareOptionsMenu(Menu menu) {
		// The back and forward items only appear when the WebView has history in that direction;
		// with no WebView both are hidden.
		if (webView != null && webView.canGoBack()) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_backward).setVisible(false);
		}
		if (webView != null && webView.canGoForward()) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_forward).setVisible(false);
		}
		// While loading, or after a redirect, Cancel takes the place of Refresh.
		if (!pageIdle || redirected) {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		}

		MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
		MenuItem menuCancel = menu.findItem(R.id.menu_cancel);
		MenuItem menuForward = menu.findItem(R.id.menu_forward);
		MenuItem menuBack = menu.findItem(R.id.menu_backward);

		// Set Theme
		if (appContext.themeManager.getThemeType() == ColorUtils.DARK.value) {
			menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			menuCancel.setIcon(R.drawable.holo_dark_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_dark_navigation_forward);
			menuBack.setIcon(R.drawable.holo_dark_navigation_back);
		} else {
			menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			menuCancel.setIcon(R.drawable.holo_light_navigation_cancel);
			menuForward.setIcon(R.drawable.holo_light_navigation_forward);
			menuBack.setIcon(R.drawable.holo_light_navigation_back);
		}

		// Non-Link modules never show Refresh; Link modules keep the loading check above.
		if (this.web.getType().equals("Link")) {
			// For Link modules this repeats the check above. Any other type hides Refresh even
			// when the page is idle.
			menuRefresh.setVisible(pageIdle && !redirected);
		} else {
			menuRefresh.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history into the bundle that onViewCreated passes to restoreState.
		webView.saveState(outState);

		super.onSaveInstanceState(outState);
	}

	private ValueCallback<Uri> uploadMessage;

	private ValueCallback<Uri[]> uploadMessageArray;

	/**
	 * Only request code 1, used by every file chooser, is handled. A picked content Uri is turned
	 * into a file path by FileUtils and then into a file Uri. A cancel or a missing intent sends
	 * null so the page's file input is released.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (uploadMessage != null) {
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
						: intent.getData();
				if (result != null) {
					String path = FileUtils.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(path));
					uploadMessage.onReceiveValue(uri);
				} else {
					uploadMessage.onReceiveValue(null);
				}
			}
			if (uploadMessageArray != null) {
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
						: intent.getData();
				if (result != null) {
					String path = FileUtils.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(path));
					// The array callback gets a one-element array, because the chooser intent only
					// returns one Uri.
					uploadMessageArray.onReceiveValue(new Uri[] { uri });
				} else {
					uploadMessageArray.onReceiveValue(null);
				}
			}
			// Both callbacks are dropped after the reply so that the next chooser starts with
			// nothing pending.
			uploadMessage = null;
			uploadMessageArray = null;
		}
	}

	/**
	 * Routes navigation, replaces failed loads with an error page, and keeps pageIdle and
	 * redirected up to date for the menu.
	 */
	final class WebViewClientImpl extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the error description as a toast, marks errorShown so Refresh reloads the
			// module content, and replaces the page with inline HTML built from the page_not_found
			// string resources.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
			errorShown = true;
			webView.loadDataWithBaseURL(
					baseUrl,
					"<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
							+ getString(R.string.page_not_found)
							+ "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
							+ getString(R.string.page_not_found)
							+ "</h1> <br /> <p>"
							+ getString(R.string.page_not_found_desc)
							+ "<br></p></div></center> <br /> </div> </center> </body> </html>",
					"text/html", "UTF-8", "");
		}

		/**
		 * Checks run in the order below and the first match wins; returning true means the WebView
		 * does not load the URL itself. Any http or https URL that gets past the earlier checks is
		 * always taken over.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// if the page is not idle and user load another url, it means page
			// has been redirected
			if (!pageIdle) {
				// A URL requested while another load is still running is counted as a redirect.
				// That keeps Cancel visible and makes later steps load the URL inside this
				// WebView.
				redirected = true;
			}

			pageIdle = false;

			Intent intent;

			// Ignore this URL
			if (url.endsWith("simple-loading.html")) {
				return true;
			}

			if (url.endsWith("/latest.rss")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			// Listed comment-service and share URLs open outside the app. A protocol-relative URL
			// such as "//host/x" is first given the "http:" scheme.
			if (url.contains("//redirect.disqus.com")
					|| url.startsWith("https://www.facebook.com/sharer.php")
					|| url.startsWith("https://twitter.com/intent/tweet?url=")
					|| url.equals("http://disqus.com/")
					|| url.equals("http://disqus.com/account/")
					|| url.startsWith("http://docs.disqus.com/kb")) {
				if (url.startsWith("//")) {
					url = "http:" + url;
				}

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			if (url == null) {
				return false;
			}

			// Prevent multiple clicks
			if (lastUrl != null && lastUrl.equals(url)) {
				return true;
			}
			lastUrl = url;

			try {
				// Open market
				if (url != null && url.startsWith("market://")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// Open YouTube
				try {
					// At least one character must follow the prefix. For example,
					// "wellaren.youtube:abc123" gives videoId "abc123" and the viewer intent
					// "vnd.youtube:abc123".
					if (url.startsWith("wellaren.youtube:")) {
						// Requires at least one character after the prefix. Everything after
						// "wellaren.youtube:" is passed on as the video id.
						if (url.startsWith("wellaren.youtube:")
								&& url.length() > "wellaren.youtube:".length()) {
							String videoId = url
									.substring("wellaren.youtube:".length());

							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("vnd.youtube:" + videoId));
							intent.putExtra("VIDEO_ID", videoId);
							startActivity(intent);
							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Open video
				try {
					if (url.startsWith("wellaren.video:")) {
						String videoUrl = url.replace("wellaren.video:", "");
						try {
							Intent videoIntent = new Intent(appContext,
									ExoMediaPlayerActivity.class);
							videoIntent.putExtra("URL", videoUrl);
							// If the player cannot start, the failure is logged and the URL is
							// still consumed, so the WebView never tries to load the custom
							// scheme.
							appContext.startActivity(videoIntent);
							return true;
						} catch (Exception e) {
							ErrorLogger.log(e);
							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Open audio
				try {
					if (url.startsWith("wellaren.audio:")) {
						String streamUrl = url.replace("wellaren.audio:", "");
						try {
							// Set parameters so service can play it
							appContext.mediaManager.setStream(streamUrl, streamUrl);
							appContext.mediaManager.setVideo(false);

							Intent audioIntent = new Intent(getActivity(),
									MediaPlayerActivity.class);
							startActivity(audioIntent);
							return true;
						} catch (Exception e) {
							ErrorLogger.log(e);
							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Open Internal Activity
				try {
					if (url.startsWith("http://wellaren_base")) {
						Intent completeIntent = new Intent(getActivity(),
								WebBrowserActivity.class);
						completeIntent.putExtra("URL",
								url.replace("http://wellaren_base", "http://"));
						getActivity().startActivity(completeIntent);
						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Handle WTAI call links
				try {
					if (url.startsWith("wtai://wp/")) {
						if (url.startsWith("wtai://wp/mc;")) {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("tel:" + url.substring(13)));
							appContext.startActivity(intent);
							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					return false;
				}

				// Handle dialing Tel Uri
				try {
					if (url.startsWith("tel:")) {
						// ACTION_DIAL only fills in the dialer and does not place the call.
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					return false;
				}

				// Skip about urls
				if (url.startsWith("about:")) {
					// about: URLs are left for the WebView to load itself.
					return false;
				}

				// Handle mailto: URI explicitly to keep the current Activity.
				if (url.startsWith("mailto:")) {
					// ACTION_SENDTO with the mailto Uri opens a mail app.
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// A redirected URL is loaded inside this WebView with the Accept-Language header
				// added, instead of being sent to another activity.
				if (redirected) {
					try {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Accept-Language",
								LanguageUtils.getAcceptLanguage(appContext));
						view.loadUrl(url, extraHeaders);
						return true;
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
				
				// Handle http and https links by their mime type
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Check Mime Type
					String mimetype = MimeUtils.getMimeType(url);
					// Routing depends on the MIME type guessed from the URL. Video, audio and
					// image go to WebActionActivity. Application types other than xhtml are
					// downloaded as in the download listener. Anything else, including an unknown
					// type, opens in WebBrowserActivity.
					if (mimetype != null
							&& (mimetype.contains("video")
									|| mimetype.contains("audio") || mimetype
										.contains("image"))) {
						Intent completeIntent = new Intent(getActivity(),
								WebActionActivity.class);
						completeIntent.putExtra("URL", url);
						getActivity().startActivity(completeIntent);
					} else if (mimetype != null
							&& mimetype.contains("application")
							&& !mimetype.contains("xhtml")) {
						// Below API 9 there is no DownloadManager, so the file URL opens in
						// WebBrowserActivity instead.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
							Intent completeIntent = new Intent(getActivity(),
									WebBrowserActivity.class);
							completeIntent.putExtra("URL", url);
							getActivity().startActivity(completeIntent);
							return true;
						} else {
							String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
							// As in the download listener, a missing storage permission only
							// starts the permission request, and the link must be tapped again.
							if (EasyPermissions.hasPermissions(getActivity(), perms)) {
								// Check dir
								appContext.fileManager.ensureDownloadDir();

								DownloadManager dm = (DownloadManager) getActivity()
										.getSystemService(
												Context.DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(
										Uri.parse(url));
								String downloadTitle = appContext.fileManager
										.getDownloadFileName(null, url, mimetype);
								Uri destUri = appContext.fileManager
										.getDownloadUri(downloadTitle);
								request.setDestinationUri(destUri);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								else
									request.setShowRunningNotification(true);
								if (appContext.preferences
										.isDownloadOnWifiOnly())
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								else
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
											| DownloadManager.Request.NETWORK_MOBILE);

								request.setAllowedOverRoaming(false);

								request.setTitle(downloadTitle);
								request.setDescription(url);
								// set a mime type for media scanning
								request.setMimeType(mimetype);
								dm.enqueue(request);

								Toast.makeText(
										appContext,
										getString(R.string.downloading)
												+ ": " + downloadTitle,
										Toast.LENGTH_LONG).show();
							} else {
								EasyPermissions
										.requestPermissions(getActivity(),
												123,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
							}
						}
					} else {
						Intent completeIntent = new Intent(getActivity(),
								WebBrowserActivity.class);
						completeIntent.putExtra("URL", url);
						getActivity().startActivity(completeIntent);
						return true;
					}
					// Every http or https URL is consumed here, whichever branch ran.
					return true;
				}

				// Handle intents with other protocols, such as "intent://".
				try {
					// Any other scheme is parsed as an intent URI. If parsing fails, false is
					// returned and the WebView tries the URL itself.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException ex) {
					Log.w("Browser",
							"Bad URI " + url + ": " + ex.getMessage());
					return false;
				}

				try {
					if (appContext.getPackageManager().resolveActivity(intent,
							0) == null) {
						String packagename = intent.getPackage();
						if (packagename != null) {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://search?q=pname:"
											+ packagename));
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							appContext.startActivity(intent);
							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					return false;
				}

				// Launch the intent as a browsable intent without an explicit
				// component or selector.
				if (null != intent) {
					// The intent is limited to browsable handlers, and its component and selector
					// (API 15 and above) are removed, so the URI cannot name a specific activity
					// directly.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
				}
				try {
					// startActivityIfNeeded returns false when this activity would itself handle
					// the intent; in that case, and when no activity is found, the code falls
					// through to the external attempt.
					if (getActivity().startActivityIfNeeded(intent, -1)) {
						return true;
					}
				} catch (ActivityNotFoundException ex) {
					ErrorLogger.log(ex);
					// Nothing is handling this URI
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// Try external
			try {
				// Last resort: a plain ACTION_VIEW of the raw URL. If that fails, false is
				// returned and the WebView loads the URL itself.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
				return false;
			}
		}

		/**
		 * Loads the module content again the same way onViewCreated first loads it; a failure is
		 * logged.
		 */
		private void reloadPage(WebView view) {
			try {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language",
							LanguageUtils.getAcceptLanguage(appContext));
					view.loadUrl(web.getData(), extraHeaders);
				} else {
					view.loadDataWithBaseURL(baseUrl, web.getData(),
							"text/html", "UTF-8", "");
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks a load in progress and rebuilds the menu so Cancel shows. getActivity() is
			// null once the fragment is detached, so that case is skipped.
			pageIdle = false;
			if (WebFragment.this.getActivity() != null) {
				WebFragment.this.getActivity().supportInvalidateOptionsMenu();
			}

			// Handle disqus
			if (url.equals("http://wellaren_base")) {
				return;
			} else if (url.startsWith("http://comment")) {
				reloadPage(view);
				return;
			} else if (url.startsWith("http://disqus.com/_ax/google/complete/")
					|| url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
				super.onPageStarted(view, url, favicon);
				return;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A page finishing while redirected is set stays busy and only clears the flag. For
			// example: A starts, B is overridden while A loads, A finishes (still busy, flag
			// cleared), B finishes (idle, menu rebuilt).
			if (!redirected) {
				pageIdle = true;
			}

			if (pageIdle && !redirected) {
				// Update the back button status
				if (WebFragment.this.getActivity() != null) {
					WebFragment.this.getActivity()
							.supportInvalidateOptionsMenu();
				}
			} else {
				// Skip one loop if "redirecion"
				redirected = false;
			}

			// Handle disqus
			if (url.startsWith("http://disqus.com/logout")) {
				// On the comment-service logout page, all cookies are removed and the module
				// content is loaded again. History is then cleared so Back cannot return to the
				// signed-in pages.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				reloadPage(view);
				webView.clearHistory();
				return;
			} else if (url.startsWith("http://disqus.com/next/login-success/")
					|| url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
				// After a login completes, the module content is loaded again and history is
				// cleared, as after logout.
				reloadPage(view);
				webView.clearHistory();
				return;
			}
		}
	}

	/**
	 * Exposed to page script as the global "WellaRen"; only the annotated methods can be called.
	 */
	public final class JsInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JsInterface(Context c) {
			// The context passed in is the activity; it is used only to show toasts.
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			// Shows any text passed by the page as a short toast.
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the primary background color string from the current theme, letting the page
			// match the app's colors.
			return appContext.themeManager.themeColors.PrimaryBgColor;
		}
	}
}
