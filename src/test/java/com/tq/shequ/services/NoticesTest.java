/*
 * Drives the notice list and notice detail screens against the test server's data, waiting on
 * adapter counts and view visibility because every load finishes asynchronously. The first test
 * walks garden g1's notices through paging, a pull-down reload and a row click. The other two open
 * the detail screen through its own start method and feed the captured intent into a new activity:
 * once for a known notice and once for an unknown one.
 */
package com.tq.shequ.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.R;
import com.tq.shequ.activity.NoticeInfoActivity;
import com.tq.shequ.activity.NoticesActivity;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J45-J46: the garden's notices and one notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AppTestBase {

  /**
   * Throws ClassCastException if the id names a view that is not a TextView.
   */
  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void noticesPageOnTheLastRowReloadOnPullDownAndARowOpensItsNotice() throws Exception {
    // The garden is chosen before the activity is built, so its first load already asks for g1's
    // notices.
    useGarden("g1");
    NoticesActivity a = Robolectric.buildActivity(NoticesActivity.class).setup().get();
    ListView list = ((RefreshableListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    // Polling is needed here: right after setup the adapter is still empty.
    waitFor(() -> list.getAdapter().getCount() == 21); // 20 notices and the load_more footer
    // This binding of row 0 is kept and clicked at the end, after the reload; it must still open
    // this notice, n3.
    View first = list.getAdapter().getView(0, null, list);
    assertEquals("垃圾分类宣传", ((TextView) first.findViewById(R.id.notice_title)).getText().toString());

    list.setSelection(20); // the last row comes into view: the next page (25 of g1's notices in all)
    // Idling the main looper lets the list's main-thread work after the selection change run, so
    // it can ask for page 2.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // 20 + 5 notices plus the footer gives 26, and the cache holds all 25.
    waitFor(() -> list.getAdapter().getCount() == 26);
    assertEquals(25, CacheRegistry.getNoticeCache().getItems().size());

    list.setSelection(0); // back at the top, pull down: page 1 again
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // The requests are counted before the pull-down, so the check below can require exactly one
    // more /noticeList call.
    long loads = server.calls().stream().filter("/noticeList"::equals).count();
    a.onPullDownToRefresh(null);
    // Back to 21 means the reload replaced the 25 notices with page 1 instead of adding to them.
    waitFor(() -> list.getAdapter().getCount() == 21);
    assertEquals(loads + 1, server.calls().stream().filter("/noticeList"::equals).count());

    first.findViewById(R.id.notice_item).performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(NoticeInfoActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("n3", next.getStringExtra("notice_info_id"));
  }

  @Test
  public void aNoticeShowsTitleDateAndContent() throws Exception {
    // A bare Activity acts as the caller, so the intent that start builds can be taken from its
    // shadow and handed to buildActivity.
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    NoticeInfoActivity.start(home, "n2");
    NoticeInfoActivity a =
        Robolectric.buildActivity(NoticeInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    // content_layout turns visible only once the detail has arrived.
    waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    assertEquals("电梯年检", text(a, R.id.notice_title));
    assertEquals("2024-05-11", text(a, R.id.notice_time));
    // The body is read from the WebView's last loadDataWithBaseURL call as the shadow recorded it;
    // only a substring is required.
    String html = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    assertTrue(html.contains("本周三起各幢电梯依次年检"));
  }

  @Test
  public void anUnknownNoticeShowsTheServersMessage() throws Exception {
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    // n404 matches no notice in the server's data.
    NoticeInfoActivity.start(home, "n404");
    NoticeInfoActivity a =
        Robolectric.buildActivity(NoticeInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    waitFor(() -> a.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    assertEquals("公告不存在", text(a, R.id.error_text));
    // On a server error the content stays GONE and only the error layout shows.
    assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
  }
}
