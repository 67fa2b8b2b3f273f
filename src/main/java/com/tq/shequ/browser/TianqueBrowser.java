/*
 * In-app browser activity without a title bar that loads the URL and optional cookies passed in
 * its intent. A fading progress bar tracks loading, and HTTP sign-in runs through helper clients
 * that use its package-visible fields and methods. Back navigation walks the WebView history
 * first. On leaving, it may start another app screen when the intent's "start" flag was set.
 * WebView timers follow the activity's pause and resume, and onDestroy tears the WebView down.
 */
package com.tq.shequ.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tq.shequ.GuideActivity;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.activity.ChooseGardenActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TianqueBrowser extends Activity implements View.OnClickListener {

	private View backButton;
	private View backwardButton;
	private View forwardButton;
	View refreshButton;
	private View shareButton;
	ProgressBar progressBar;
	WebView webView;
	private FrameLayout webContainer;

	/**
	 * They are set on the WebView in configureWebView, so their callbacks come only after
	 * initViews has found the views they use.
	 */
	private WebViewClient webViewClient = new BrowserWebViewClient(this);
	private WebChromeClient chromeClient = new BrowserChromeClient(this);

	/**
	 * Read from the intent's "start" extra in onCreate; onNewIntent leaves it unchanged.
	 */
	private boolean launchedFromGuide;

	/**
	 * Must run after setContentView because it looks up the layout's views; configureWebView comes
	 * last because it needs webView.
	 */
	private void initViews() {
		backButton = findViewById(R.id.browser_back);
		backwardButton = findViewById(R.id.browser_backward);
		refreshButton = findViewById(R.id.browser_refresh);
		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		webView = (WebView) findViewById(R.id.browser_web);
		webContainer = (FrameLayout) findViewById(R.id.webview_container);

		backButton.setClickable(true);
		backwardButton.setClickable(true);
		refreshButton.setClickable(true);
		backButton.setOnClickListener(this);
		backwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		configureWebView();
	}

	private void handleIntent(Intent intent) {
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Fades the bar in over 200 ms.
	 */
	final void showProgress() {
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(200);
		progressBar.startAnimation(anim);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void loadFromIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String title = intent.getStringExtra("browser_title");
		TextUtils.isEmpty(title);
		String url = intent.getStringExtra("browser_url");
		if (url != null) {
			Bundle cookieBundle = intent.getBundleExtra("cookie_bundle");
			// Each bundle entry becomes a cookie for the URL before the page loads, so key sid
			// with value abc sets "sid=abc"; sync then writes the cookies to storage.
			if (cookieBundle != null && cookieBundle.size() > 0) {
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager.getInstance().setAcceptCookie(true);
				for (String name : cookieBundle.keySet()) {
					CookieManager.getInstance().setCookie(url, name + "=" + cookieBundle.getString(name));
				}
				CookieSyncManager.getInstance().sync();
			}
			loadUrl(url);
		}

	}

	/**
	 * The bar stays visible during the 200 ms fade-out; ProgressHideListener sets it GONE when the
	 * animation ends.
	 */
	final void hideProgress() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(200);
		anim.setAnimationListener(new ProgressHideListener(this));
		progressBar.startAnimation(anim);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns on JavaScript, plugins and zoom, and installs this activity's page, progress, key and
	 * download handlers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		webView.setOnKeyListener(new IgnoreKeyListener(this));
		webView.setDownloadListener(new BrowserDownloadListener(this));
		webView.setVerticalScrollbarOverlay(true);
	}

	/**
	 * Steps back in WebView history when it can; otherwise leaves through exitToHome and closes
	 * the activity.
	 */
	private void goBackOrExit() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exitToHome();
			finish();
		}
	}

	private void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	final void onLoadComplete() {
	}

	@Override
	public void onBackPressed() {
		goBackOrExit();
	}

	@Override
	public void onClick(View view) {
		// The backward button follows history like the system back key, while backButton leaves at
		// once whatever the history holds.
		if (view == backwardButton) {
			goBackOrExit();
		} else if (view == forwardButton) {
			goForward();
		} else if (view == refreshButton) {
			webView.reload();
		} else if (view == shareButton) {
			// Sharing only broadcasts the current page URL under "share_url".
			Intent intent = new Intent("com.tq.shequ.browser.action.SHARE_URL");
			intent.putExtra("share_url", webView.getUrl());
			sendBroadcast(intent);
		} else if (view == backButton) {
			exitToHome();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_main);
		// Views and WebView setup come before loading, which uses webView.
		initViews();
		handleIntent(getIntent());
		launchedFromGuide = getIntent().getBooleanExtra("start", false);
		loadFromIntent(getIntent());
	}

	private void releaseWebView() {
		// Detaches the WebView, stops it and swaps in a tiny document before clearing its state;
		// destroy comes last because the WebView must not be used after it.
		webContainer.removeView(webView);
		webView.stopLoading();
		webView.loadData("<a></a>", "text/html", "utf-8");
		webView.clearCache(false);
		webView.clearHistory();
		webView.destroyDrawingCache();
		webView.removeAllViews();
		webView.clearView();
		webView.clearDisappearingChildren();
		webView.freeMemory();
		webView.clearFocus();
		webView.clearMatches();
		webView.clearSslPreferences();
		webView.destroy();
	}

	@Override
	public void onDestroy() {
		webView.setVisibility(View.GONE);
		releaseWebView();
		super.onDestroy();
	}

	/**
	 * Starts a follow-up screen only when the "start" flag was set. After a version change it
	 * opens the guide and then records the version. If no garden is chosen it opens garden
	 * selection, otherwise the main screen. Without the flag nothing starts, and finishing returns
	 * to the activity below.
	 */
	private void exitToHome() {
		if (launchedFromGuide) {
			if (ShequApplication.getInstance().hasVersionChanged()) {
				startActivity(new Intent(this, GuideActivity.class));
				ShequApplication.getInstance().saveVersion();
			} else {
				if (ShequApplication.getInstance().getCurrentGarden() == null) {
					ChooseGardenActivity.start(this, 1, 0);
				} else {
					startActivity(new Intent(this, ShequMainActivity.class));
				}
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent loads its URL and cookies into the existing WebView.
		handleIntent(intent);
		loadFromIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers acts on all WebViews in the process, so it is paired with resumeTimers in
		// onResume.
		webView.pauseTimers();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.resumeTimers();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Wraps the handler with host and realm, so the dialog's answer resumes or aborts this request
	 * and, on sign-in, stores the credentials.
	 */
	void showAuthDialog(HttpAuthHandler handler, String host, String realm, String title, String name, String password,
			int focusId) {
		AuthCallback callback = new AuthCallbackImpl(this, host, realm, handler);
		HttpAuthDialog.show(this, callback, host, realm, title, name, password, focusId);
	}
}
