/*
 * Covers the launch sequence. It checks what the application sets up and restores on start, the
 * splash with its cached start ad, and the routing from the splash to the guide, the chooser or
 * the main screen, and the guide pager. A start ad fetched on one launch is only shown on a later
 * one. Ad tests therefore open the splash repeatedly and read the ad stored in preferences under
 * shequ_start_ad between runs. Time is advanced with later(), so the 1 s hand-off and the ad
 * countdown are checked at exact points.
 */
package com.tq.shequ.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.GuideActivity;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.WelcomeActivity;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ClientVersionResponse;
import com.tq.shequ.model.Advertisement;
import com.tq.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 1-4: the application, the splash and its start ad, the routing, the guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends StartTestBase {

  private static Intent launcher() {
    return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
  }

  private static Advertisement cachedAd() {
    // Reads the ad object the splash keeps in preferences. It is null once the server has no ad
    // and the splash has dropped the cached one.
    return (Advertisement) PrefsUtils.getObject(app().getPrefs(), "shequ_start_ad", null);
  }

  /** A start of the splash, once the app has handled the answer of /startAd. */
  private static WelcomeActivity splash() {
    WelcomeActivity w = open(WelcomeActivity.class, launcher());
    // Waiting for replies makes sure the /startAd answer has been handled before the test inspects
    // the cache or opens the next splash.
    waitForReplies();
    return w;
  }

  /** A whole start of the splash with no ad shown: it moves on after 1 s. */
  private static void splashGone() {
    splash();
    later(1000);
    // Consumes the screen the splash started, so the next started() call in a test refers to what
    // happens afterwards.
    started();
  }

  @Test
  public void appStartSetsUpEveryPartAndTheNextStartRestoresGardenAndSession() throws Exception {
    ShequApplication app = app();
    assertNotNull(app.getPrefs());
    assertTrue(ImageLoader.getInstance().isInited());
    assertNotNull(app.getPictureOptions());
    assertNull(app.getCurrentGarden());
    assertFalse(UserSession.isLoggedIn());
    // No version has been saved at this point, so a change is reported. After saveVersion and a
    // new onCreate, none is reported.
    assertTrue(app.hasVersionChanged()); // nothing saved yet
    app.saveVersion();

    useGarden("g2");
    loginAs("u1");
    app.onCreate(); // the next start reads what this one saved
    assertEquals("翠苑二区", app.getGardenCity());
    assertTrue(UserSession.isCurrentSid(server.store().sidOf("u1")));
    assertFalse(app.hasVersionChanged());

    // ApiClient goes to the stand-in server with the manifest's version code 1 (< the server's 200).
    BasicResponse[] reply = new BasicResponse[1];
    // The callback runs on a later reply, so the one-element array carries the response out of the
    // lambda for waitFor to poll.
    app.requestAppInfo((response, msg) -> reply[0] = response);
    waitFor(() -> reply[0] != null);
    assertEquals("新版本说明", ((ClientVersionResponse) reply[0]).version.getDescription());
  }

  @Test
  public void cachedAdCountsDownAndSkipsOrOpensTheBrowser() throws Exception {
    splashGone(); // the first start only stores the ad
    assertEquals("ad1", cachedAd().getId());

    WelcomeActivity w = splash();
    waitFor(() -> w.findViewById(R.id.ad_skip).getVisibility() == View.VISIBLE);
    TextView count = w.findViewById(R.id.count_down);
    // The countdown starts at 3 and drops by one each second, so one later(1000) turns 3 into 2.
    assertEquals("3", count.getText().toString());
    later(1000);
    assertEquals("2", count.getText().toString());
    started(); // nothing but the ad so far
    w.findViewById(R.id.ad_skip).performClick();
    assertEquals("com.tq.shequ.activity.ChooseGardenActivity", startedClass()); // no garden yet
    assertTrue(w.isFinishing());

    WelcomeActivity w2 = splash();
    waitFor(() -> w2.findViewById(R.id.ad_skip).getVisibility() == View.VISIBLE);
    w2.findViewById(R.id.ad_image).performClick();
    Intent browser = started();
    assertEquals("com.tq.shequ.browser.TianqueBrowser", browser.getComponent().getClassName());
    assertEquals("http://example.invalid/promo", browser.getStringExtra("browser_url"));
    assertTrue(browser.getBooleanExtra("start", false));
    assertTrue(w2.isFinishing());
  }

  @Test
  public void startAdIsStoredReplacedAndRemovedAndWithoutOneTheSplashLeavesAfterOneSecond()
      throws Exception {
    splashGone();
    assertEquals("ad1", cachedAd().getId());

    JSONObject seededAd = server.store().object("startAd");
    // This stores a copy of the seeded ad under the id ad2. This launch still shows the cached ad1
    // and replaces the cache with ad2 from the server's answer.
    server.store().setObject("startAd", new JSONObject(seededAd.toString()).put("id", "ad2"));
    WelcomeActivity w = splash();
    waitFor(() -> w.findViewById(R.id.ad_skip).getVisibility() == View.VISIBLE); // the old ad
    w.findViewById(R.id.ad_skip).performClick();
    started();
    assertEquals("ad2", cachedAd().getId());

    server.store().setObject("startAd", null);
    WelcomeActivity last = splash(); // still shows ad2, and drops it
    waitFor(() -> last.findViewById(R.id.ad_skip).getVisibility() == View.VISIBLE);
    last.findViewById(R.id.ad_skip).performClick();
    started();
    assertNull(cachedAd());
    // With nothing cached, the splash moves on after 1 s: nothing has started at 900 ms, and the
    // next screen has started by 1100 ms.
    WelcomeActivity plain = open(WelcomeActivity.class, launcher());
    later(900);
    assertNull(started());
    later(200);
    assertNotNull(started());
    assertTrue(plain.isFinishing());
  }

  @Test
  public void splashGoesToGuideThenChooserThenMainScreen() throws Exception {
    server.store().setObject("startAd", null); // no ad: each start moves on after 1 s
    WelcomeActivity w = open(WelcomeActivity.class, launcher());
    later(1000);
    assertEquals(GuideActivity.class.getName(), startedClass()); // a new version
    assertTrue(w.isFinishing());

    w = open(WelcomeActivity.class, launcher());
    later(1000);
    Intent chooser = started();
    assertEquals("com.tq.shequ.activity.ChooseGardenActivity", chooser.getComponent().getClassName());
    assertEquals(1, chooser.getIntExtra("extra_type", 0));
    assertTrue(w.isFinishing());

    useGarden("g1");
    w = open(WelcomeActivity.class, launcher());
    later(1000);
    assertEquals("com.tq.shequ.ShequMainActivity", startedClass());
    assertTrue(w.isFinishing());
  }

  /** Swipes the guide to its last page; the button shown there. */
  private static View lastPageButton(GuideActivity guide) {
    ViewPager pager = guide.findViewById(R.id.viewpager);
    // Jumps straight to the last page without a smooth scroll. The children are the pages the
    // pager currently holds, and only the last page shows its start button.
    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
    for (int i = 0; i < pager.getChildCount(); i++) {
      View b = pager.getChildAt(i).findViewById(R.id.guide_start_btn);
      if (b.getVisibility() == View.VISIBLE) {
        return b;
      }
    }
    return null;
  }

  @Test
  public void guideShowsThreePagesClearsTheCachesAndItsLastButtonGoesOn() throws Exception {
    // A notice list is cached for g1 first, so the check after opening the guide shows that the
    // guide emptied it.
    CacheRegistry.getNoticeCache().save(new ArrayList<>(Arrays.asList("old")), 1L, 1, "g1");
    GuideActivity guide = open(GuideActivity.class, new Intent(app(), GuideActivity.class));
    assertTrue(CacheRegistry.getNoticeCache().getItems().isEmpty());

    ViewPager pager = guide.findViewById(R.id.viewpager);
    assertEquals(3, pager.getAdapter().getCount());
    // findViewById on the pager returns the button of the first page it holds, which stays hidden.
    assertEquals(View.GONE, pager.findViewById(R.id.guide_start_btn).getVisibility()); // page 1
    lastPageButton(guide).performClick();
    assertEquals("com.tq.shequ.activity.ChooseGardenActivity", startedClass()); // no garden yet
    assertTrue(guide.isFinishing());

    useGarden("g1");
    lastPageButton(open(GuideActivity.class, new Intent(app(), GuideActivity.class))).performClick();
    assertEquals("com.tq.shequ.ShequMainActivity", startedClass());
  }
}
