/*
 * Drives the My repairs screen, opened from the repair form's button, against the stub server's
 * store. The unfinished list first shows a page of 20 orders and appends the rest when its last
 * row is selected. A pull-down reloads only the first page, and the all tab fills its own list,
 * closed orders included. The helpers unwrap the refreshable list, count data rows without
 * footers, read one label per row through the adapter, and count u1's unfinished orders straight
 * from the store under its lock.
 */
package com.tq.shequ.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tq.shequ.R;
import com.tq.shequ.activity.mainten.CreateMaintenActivity;
import com.tq.shequ.activity.mainten.MyMaintenActivity;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My repairs (MyMaintenActivity), opened from the repair form. */
@RunWith(RobolectricTestRunner.class)
public class MyRepairsTest extends RepairsTestBase {

  /**
   * The RefreshableListView only wraps the list; getRefreshableView returns the inner ListView,
   * whose adapter, selection and counts the test works with.
   */
  static ListView list(MyMaintenActivity a, int id) {
    return (ListView) ((RefreshableListView) a.findViewById(id)).getRefreshableView();
  }

  /**
   * getCount includes footer views such as a loading row, so they are subtracted: 20 orders plus
   * one footer give getCount 21 and rows 20.
   */
  static int rows(ListView list) {
    return list.getCount() - list.getFooterViewsCount();
  }

  static List<String> labels(ListView list, int id) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < rows(list); i++) {
      // Each row is built fresh with no convertView, so the label is what the adapter binds for
      // position i, whatever is scrolled into view.
      out.add(text(list.getAdapter().getView(i, null, list), id));
    }
    return out;
  }

  /**
   * Counts the orders of u1 whose status lies from 1 to 4 inclusive, the ones the unfinished tab
   * is expected to hold; statuses 1, 4, 5 and -2 give 2. A missing status reads as 0 and is not
   * counted.
   */
  static int unfinishedOnServer() {
    int n = 0;
    synchronized (server.store()) {
      for (JSONObject o : server.store().findAll("maintenOrders", "userId", "u1")) {
        int st = Store.num(o, "status", 0);
        n += st >= 1 && st <= 4 ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void listsMyRepairsWithPagingRefreshAndTabs() throws Exception {
    CreateMaintenActivity form = Robolectric.buildActivity(CreateMaintenActivity.class).setup().get();
    form.findViewById(R.id.my_mainten).performClick();
    MyMaintenActivity mine = next(form, MyMaintenActivity.class);
    ListView unfinished = list(mine, R.id.pull_refresh_list1);
    // The first page holds 20 rows.
    waitFor(() -> rows(unfinished) == 20);

    // The last row comes into view: the next page is appended.
    unfinished.setSelection(19);
    // Idling the main looper lets the scroll callbacks run, which start the next page's request.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // Paging is done once the list holds every unfinished order the server has.
    waitFor(() -> rows(unfinished) == unfinishedOnServer());

    // A new order on the server; pulling down reloads the first page, which starts with it.
    String no = "BX" + server.store().nowCompact().substring(0, 8) + "900";
    synchronized (server.store()) {
      server.store().table("maintenOrders").add(new JSONObject().put("id", no).put("orderNo", no)
          .put("userId", "u1").put("gardenId", "g2").put("time", server.store().nowCompact()).put("status", 1)
          .put("desc", "门禁卡失灵").put("addr", "1幢101").put("phone", "13800000001").put("imgs", new JSONArray()));
    }
    // The list goes back to its first row before the pull-down, and the looper is idled so the
    // scroll settles first.
    unfinished.setSelection(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    pullDown(mine.findViewById(R.id.pull_refresh_list1));
    // The reload replaces the appended pages, so the count drops back to 20.
    waitFor(() -> rows(unfinished) == 20);
    assertEquals("翠苑二区", labels(unfinished, R.id.garden_name).get(0));

    // The all tab loads its own list, closed orders included.
    mine.findViewById(R.id.my_mainten_all).performClick();
    // The all tab has its own list view, pull_refresh_list2, while the unfinished list is hidden.
    ListView all = list(mine, R.id.pull_refresh_list2);
    waitFor(() -> rows(all) == 20);
    assertEquals(View.GONE, mine.findViewById(R.id.pull_refresh_list1).getVisibility());
    List<String> statuses = labels(all, R.id.mainten_status);
    assertTrue(statuses.contains(mine.getString(R.string.mainten_status_cancel)));
    assertTrue(statuses.contains(mine.getString(R.string.mainten_status_refuse)));

    // The new order is also the first row of the all list; tapping it starts the order screen with
    // its number as order_no.
    all.getAdapter().getView(0, null, all).findViewById(R.id.listitem).performClick();
    assertEquals(no, shadowOf(mine).getNextStartedActivity().getStringExtra("order_no"));
  }
}
