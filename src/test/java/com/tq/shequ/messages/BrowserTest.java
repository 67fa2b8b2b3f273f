/*
 * Drives the in-app browser activity under Robolectric, where the shadow WebView never fetches a
 * page, so each test calls the WebView's client, chrome client and download listener by hand and
 * checks what the activity shows or starts. adPage builds the activity from the same extras the
 * splash screen's ad uses, reading the ad's url from the stub server's store; each test calls
 * useGarden before it. AuthRequest subclasses HttpAuthHandler and records in one string field how
 * the browser answered a credentials request.
 */
package com.tq.shequ.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.browser.TianqueBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser. Robolectric's WebView does not fetch pages: the test plays the WebView's part. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends MessagesTestBase {

  /** The server's asks for credentials, and the answers the browser gives. */
  static class AuthRequest extends HttpAuthHandler {
    /**
     * Holds the last answer: "name/password" after proceed, "cancelled" after cancel, null while
     * the request is unanswered.
     */
    String answer;

    @Override
    public boolean useHttpAuthUsernamePassword() {
      return true;
    }

    @Override
    public void proceed(String name, String password) {
      // Joined with a slash so one assertEquals checks both fields; a name a and password b give
      // a/b.
      answer = name + "/" + password;
    }

    @Override
    public void cancel() {
      answer = "cancelled";
    }
  }

  /** The browser as the splash's ad opens it (WelcomeActivity: browser_url = the ad's url, start = true). */
  private static ActivityController<TianqueBrowser> adPage() throws Exception {
    // The url is read from the store's startAd object rather than written here, so the test
    // follows whatever the store seeds; the first test expects it to be the promo page.
    String url = server.store().object("startAd").getString("url");
    Intent i = new Intent(app(), TianqueBrowser.class).putExtra("browser_url", url).putExtra("start", true);
    // setup() runs create, start and resume, so the activity has already asked its WebView to load
    // the url when the controller returns.
    return Robolectric.buildActivity(TianqueBrowser.class, i).setup();
  }

  @Test
  public void loadsThePageGoesBackRefreshesAndLeavesAsTheSplashWould() throws Exception {
    useGarden("g1");
    app().saveVersion(); // not a new version: leaving goes to the main screen
    TianqueBrowser b = adPage().get();
    WebView web = (WebView) b.findViewById(R.id.browser_web);
    ShadowWebView shadow = shadowOf(web);
    // The shadow only records the url the activity passed to loadUrl; nothing is fetched.
    assertEquals("http://example.invalid/promo", shadow.getLastLoadedUrl());
    // Page start is fired by hand; it puts the activity in its loading state, where the progress
    // bar shows and the refresh button is hidden.
    shadow.getWebViewClient().onPageStarted(web, "http://example.invalid/promo", null);
    shadow.getWebChromeClient().onProgressChanged(web, 60);
    ProgressBar progress = (ProgressBar) b.findViewById(R.id.browser_progress);
    assertEquals(View.VISIBLE, progress.getVisibility());
    assertEquals(100, progress.getProgress()); // past half shows as done
    assertEquals(View.GONE, b.findViewById(R.id.browser_refresh).getVisibility());
    // Finishing the page ends the loading state, so the refresh click that follows counts exactly
    // one reload.
    shadow.getWebViewClient().onPageFinished(web, "http://example.invalid/promo");
    b.findViewById(R.id.browser_refresh).performClick();
    assertEquals(1, shadow.getReloadInvocations());

    shadow.pushEntryToHistory("http://example.invalid/promo"); // the WebView's history: the page, then a link
    shadow.pushEntryToHistory("http://example.invalid/promo/more");
    // With two history entries the back button steps back inside the WebView and the activity
    // stays open.
    b.findViewById(R.id.browser_backward).performClick();
    assertEquals(1, shadow.getGoBackInvocations());
    assertFalse(b.isFinishing());
    b.findViewById(R.id.browser_backward).performClick(); // first page: leave
    assertTrue(b.isFinishing());
    assertEquals(ShequMainActivity.class.getName(), started(b).getComponent().getClassName());
    TianqueBrowser again = adPage().get(); // the back key on the first page leaves the same way
    again.onBackPressed();
    assertEquals(ShequMainActivity.class.getName(), started(again).getComponent().getClassName());

    Bundle cookies = new Bundle(); // a page opened with cookies gets them
    cookies.putString("token", "t1");
    Robolectric.buildActivity(TianqueBrowser.class, new Intent(app(), TianqueBrowser.class)
        .putExtra("browser_url", "http://example.invalid/promo").putExtra("cookie_bundle", cookies)).setup();
    // CookieManager holds each bundle entry as name=value for the page's url, so a bundle with the
    // single key token gives exactly token=t1.
    assertEquals("token=t1", CookieManager.getInstance().getCookie("http://example.invalid/promo"));
  }

  @Test
  public void anHttpAuthPageAsksForCredentialsOnceAndADownloadOpensByIntent() throws Exception {
    useGarden("g1");
    TianqueBrowser b = adPage().get();
    WebView web = (WebView) b.findViewById(R.id.browser_web);
    AuthRequest first = new AuthRequest();
    // A request for a host and realm; the browser answers with a dialog whose title joins both.
    shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, first, "example.invalid", "members");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("登录到 example.invalid members", shadowOf(dialog).getTitle().toString());
    ((EditText) dialog.findViewById(R.id.username_edit)).setText("zhang");
    ((EditText) dialog.findViewById(R.id.password_edit)).setText("123456");
    // The positive button hands the typed fields to proceed; idling the main looper lets posted
    // work run before the answer is checked.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("zhang/123456", first.answer);

    AuthRequest other = new AuthRequest();
    // A second request with another realm asks again; cancelling the dialog, as the back key does,
    // ends in the handler's cancel.
    shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, other, "example.invalid", "staff");
    ShadowAlertDialog.getLatestAlertDialog().cancel(); // back
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("cancelled", other.answer);

    // The download is not handled in the WebView: the listener starts a view intent carrying the
    // url, with mime type and the other arguments left empty.
    shadowOf(web).getDownloadListener().onDownloadStart("http://example.invalid/app.apk", "", "", "", 10);
    Intent view = started(b);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("http://example.invalid/app.apk"), view.getData());
    // No second started screen, so the download opened exactly one intent.
    assertNull(started(b));
  }
}
