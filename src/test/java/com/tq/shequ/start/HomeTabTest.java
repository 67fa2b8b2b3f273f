/*
 * Checks the home tab of the main screen against records in the server's store: the title, the
 * recommendation slots, the module grid, the comment ticker, the ad carousel and the parcel entry.
 * home() builds the activity through a kept controller so a test can later pause, stop, resume or
 * send a new intent to the same screen. loaded() blocks until the application holds home data
 * whose shown topic count matches the current garden's topics in the store. Tests change store
 * records or the current garden, then pull down or reopen, and wait for the screen to follow.
 */
package com.tq.shequ.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.model.HomeData;
import com.tq.shequ.model.Notice;
import com.tq.shequ.model.Shop;
import com.tq.shequ.model.UserComment;
import com.tq.shequ.view.VerticalScrollTextView;
import com.tq.stub.server.Models;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends StartTestBase {

  /**
   * Kept as a field so a test can drive the lifecycle of the same activity after home() has
   * returned it.
   */
  private ActivityController<ShequMainActivity> controller;

  /** The main screen on the home tab, once the home data of the current garden is shown. */
  private ShequMainActivity home() {
    controller = Robolectric.buildActivity(ShequMainActivity.class,
        new Intent(app(), ShequMainActivity.class)).setup();
    return loaded(controller.get());
  }

  private static ShequMainActivity loaded(ShequMainActivity m) {
    // Both conditions are needed because home data alone may still belong to the previous garden.
    // The shown topic count is compared with the store's count for the current garden id; for
    // example, three topics rows with gardenId g1 must show as 3.
    waitFor(() -> app().getFirstPageData() != null
        && topics(app().getGardenId()).equals(text(m, R.id.tv_topic_num)));
    waitForReplies(); // the garden's own record (/gardenInfo) too: a late one would bring the garden back
    return m;
  }

  private static String topics(String gardenId) {
    return String.valueOf(server.store().findAll("topics", "gardenId", gardenId).size());
  }

  private static HomeData data() {
    return app().getFirstPageData();
  }

  private static String module(ShequMainActivity m, int n) {
    // Grid cells are found by the tags tv1, tv2 and so on inside moduleView. A hidden cell reads
    // as null, which lets the expected arrays mark empty slots.
    View tv = m.findViewById(R.id.moduleView).findViewWithTag("tv" + n);
    return tv.getVisibility() == View.VISIBLE ? ((TextView) tv).getText().toString() : null;
  }

  @Test
  public void homeShowsTheGardensDataAndPullDownReloadsIt() throws Exception {
    useGarden("g1");
    ShequMainActivity m = home();
    assertEquals("翠苑一区", text(m, R.id.action_title));
    Notice first = (Notice) data().getRecommends().get(0);
    assertEquals(first.getTitle(), text(m, R.id.firstRecommend));
    assertEquals(((Notice) data().getRecommends().get(2)).getTitle(), text(m, R.id.thirdRecommend));
    assertEquals(m.getString(R.string.main_check_parcel), text(m, R.id.tv_parcel)); // logged out
    // Eight slots but seven modules: the trailing null asserts that the eighth cell is hidden.
    String[] grid = {"社区公告", "物业报修", "便民电话", "意见箱", "拼车", "违章举报", "停车场", null};
    for (int i = 0; i < grid.length; i++) {
      assertEquals(grid[i], module(m, i + 1));
    }
    VerticalScrollTextView ticker = m.findViewById(R.id.scrollTextView);
    assertFalse(ticker.getList().isEmpty());
    assertEquals(((UserComment) data().getDynamics().get(0)).getContent(),
        ((UserComment) ticker.getList().get(0)).getContent());

    // The stored notice is edited in place so the next server answer differs. The new title can
    // then only appear through the reload that pullDown triggers.
    JSONObject notice = server.store().find("notices", first.getId());
    notice.put("title", "今晚停电");
    pullDown(m.findViewById(R.id.refresh_scrollview));
    waitFor(() -> "今晚停电".equals(text(m, R.id.firstRecommend)));
  }

  @Test
  public void titleOpensTheChooserAndAnotherGardenIsLoadedOnReturn() throws Exception {
    useGarden("g1");
    ShequMainActivity m = home();
    m.findViewById(R.id.action_title).performClick();
    Intent chooser = started();
    assertEquals("com.tq.shequ.activity.ChooseGardenActivity", chooser.getComponent().getClassName());
    assertEquals(1, chooser.getIntExtra("extra_type", 0));

    // Stopping the activity and then sending it a new intent reproduces the return from the
    // chooser without running the chooser.
    controller.pause().stop();
    useGarden("g2"); // picked in the chooser, which then brings the main screen back
    controller.newIntent(new Intent(app(), ShequMainActivity.class).putExtra("target", "tab_main"))
        .restart().resume();
    loaded(m);
    assertEquals("翠苑二区", text(m, R.id.action_title));
    assertEquals("拼车", module(m, 3));
    // g2's grid differs from g1's: its third cell holds 拼车 and its fourth is hidden, while for g1
    // the fourth is filled.
    assertEquals(null, module(m, 4));
    ImageView noAd = m.findViewById(R.id.default_ad_img); // g2 has no ads
    assertEquals(View.VISIBLE, noAd.getVisibility());
    // When the garden has no ads, the screen shows this placeholder drawable without a click
    // listener.
    assertEquals(R.drawable.defult_ad_bg, shadowOf(noAd.getDrawable()).getCreatedFromResId());
    assertFalse(noAd.hasOnClickListeners());
  }

  @Test
  public void eachAdOpensItsScreenAndSeveralAdsCycle() throws Exception {
    JSONObject carpoolAd = new JSONObject().put("gardenId", "g1").put("id", "b9").put("type", 2)
        .put("url", "c1").put("image", "/static/banner/9.jpg");
    // A type 2 banner pointing to c1 is added for g1. Together with the seeded ads, this makes
    // four distinct targets for the loop below to reach.
    server.store().table("banners").add(carpoolAd);
    useGarden("g1");
    ShequMainActivity m = home();
    assertEquals(View.GONE, m.findViewById(R.id.default_ad_img).getVisibility());
    assertEquals(View.VISIBLE, m.findViewById(R.id.adDots).getVisibility());
    ViewPager pager = m.findViewById(R.id.adViewpager);
    // The carousel must not advance while paused: after 3000 ms the page is unchanged. After
    // resume, another 3000 ms moves it exactly one page.
    int page = pager.getCurrentItem();
    controller.pause(); // e.g. another screen on top: the carousel stands still
    later(3000);
    assertEquals(page, pager.getCurrentItem());
    controller.resume(); // back: it moves on by itself 3 s later
    later(3000);
    assertEquals(page + 1, pager.getCurrentItem());

    Map<Object, String> opened = new HashMap<>();
    // ViewPager keeps only a few pages as children, so the loop steps page by page and clicks each
    // child whose R.id.index tag is new. It stops after four distinct ads or eight turns.
    for (int turn = 0; turn < 8 && opened.size() < 4; turn++) {
      for (int i = 0; i < pager.getChildCount(); i++) {
        View ad = pager.getChildAt(i);
        if (!opened.containsKey(ad.getTag(R.id.index))) {
          ad.performClick();
          Intent screen = started();
          // Each opened screen is recorded by its short class name and the value under the first
          // key of its extras, e.g. .activity.NoticeInfoActivity n1.
          opened.put(ad.getTag(R.id.index), screen.getComponent().getShortClassName() + " "
              + screen.getExtras().get(screen.getExtras().keySet().iterator().next()));
        }
      }
      pager.setCurrentItem(pager.getCurrentItem() + 1, false);
      later(20);
    }
    assertTrue(opened.values().toString(), opened.containsValue(".activity.NoticeInfoActivity n1"));
    assertTrue(opened.containsValue(".activity.forum.TopicInfoActivity t1"));
    assertTrue(opened.containsValue(".browser.TianqueBrowser http://example.invalid/"));
    assertTrue(opened.containsValue(".activity.carpool.CarpoolInfoActivity c1"));
  }

  @Test
  public void oneAdIsOneTappablePicture() throws Exception {
    JSONObject ad = new JSONObject().put("gardenId", "g3").put("id", "b8").put("type", 3)
        .put("url", "n7").put("image", "/static/banner/8.jpg");
    server.store().table("banners").add(ad);
    useGarden("g3");
    ShequMainActivity m = home();
    // With a single ad there are no dots, and the default image itself takes the tap.
    assertEquals(View.GONE, m.findViewById(R.id.adDots).getVisibility());
    m.findViewById(R.id.default_ad_img).performClick();
    assertEquals("n7", started().getStringExtra("notice_info_id"));
  }

  @Test
  public void recommendationsEntriesAndModulesOpenTheirScreens() throws Exception {
    useGarden("g1");
    ShequMainActivity m = home();
    m.findViewById(R.id.firstRecommend).performClick();
    assertEquals(((Notice) data().getRecommends().get(0)).getId(),
        started().getStringExtra("notice_info_id"));
    m.findViewById(R.id.secondRecommend).performClick();
    assertEquals(((Notice) data().getRecommends().get(1)).getId(), started().getStringExtra("topic_id"));
    m.findViewById(R.id.rl_myExprss).performClick();
    assertEquals("com.tq.shequ.activity.user.Login", startedClass()); // logged out
    m.findViewById(R.id.rl_forum).performClick();
    assertEquals("com.tq.shequ.activity.forum.TopicGroupActivity", startedClass());

    String[] screens = {"NoticesActivity", "mainten.CreateMaintenActivity", "ContactActivity",
        "PublicSuggestionActivity", "carpool.CarpoolActivity", "PublicReportActivity", "CarportActivity"};
    for (int i = 0; i < screens.length; i++) {
      m.findViewById(R.id.moduleView).findViewWithTag("tv" + (i + 1)).performClick();
      assertEquals("com.tq.shequ.activity." + screens[i], startedClass());
    }
  }

  @Test
  public void loggedInTheParcelEntryShowsTheCountAndOpensTheParcels() throws Exception {
    useGarden("g1");
    loginAs("u1");
    ShequMainActivity m = home();
    assertEquals(m.getString(R.string.main_parcel), text(m, R.id.tv_parcel));
    int waiting = 0; // u1's parcels not yet collected (status 1 is collected)
    // The expected count is worked out from the store rather than fixed: every express for the
    // user's phone whose status is not 1 adds one.
    for (JSONObject e : server.store().findAll("expresses", "phone", "13800000001")) {
      waiting += e.getInt("status") == 1 ? 0 : 1;
    }
    assertEquals(String.valueOf(waiting), text(m, R.id.tv_parcel_num));
    m.findViewById(R.id.rl_myExprss).performClick();
    assertEquals("com.tq.shequ.activity.MyExpressActivity", startedClass());
  }

  @Test
  public void offlinePullDownSaysTheNetworkIsUnavailable() throws Exception {
    useGarden("g1");
    ShequMainActivity m = home();
    offline();
    pullDown(m.findViewById(R.id.refresh_scrollview));
    assertEquals(m.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aGardenTheServerNoLongerHasShowsItsMessage() throws Exception {
    useGarden("g1");
    ShequMainActivity m = home();
    // This copies g3 under the id g0 so that the reload asks for a garden the server answers as
    // missing. The test then expects the server's message as a toast.
    JSONObject gone = new JSONObject(server.store().garden("g3").toString()).put("id", "g0");
    app().setCurrentGarden(new Shop(Models.garden(gone)));
    pullDown(m.findViewById(R.id.refresh_scrollview));
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("小区不存在", ShadowToast.getTextOfLatestToast());
  }
}
