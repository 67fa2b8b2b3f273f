package com.tq.shequ.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.activity.business.BusinessActivity;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shop tests' state (garden g1) and UI helpers. */
abstract class ShopTestBase extends AppTestBase {

  /** Logged out, in garden g1 (AppTestBase gives the seed's data and a network). */
  @Before
  public void inGardenG1() throws Exception {
    useGarden("g1");
    server.clearCalls();
  }

  private static final List<ActivityController<?>> opened = new ArrayList<>();

  static <T extends Activity> T open(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
    opened.add(controller);
    return controller.get();
  }

  /**
   * Screens stay alive after a test, and their receivers stay registered with the app-wide
   * LocalBroadcastManager: the screens a test opened are closed after it.
   */
  @After
  public void closeScreens() {
    for (int i = opened.size() - 1; i >= 0; i--) {
      try {
        opened.get(i).pause().stop().destroy();
      } catch (RuntimeException e) {
        // already finished or destroyed
      }
    }
    opened.clear();
  }

  /** The intent the screen started last, checked to name cls. */
  static Intent next(Activity from, Class<?> cls) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(cls.getName(), next.getComponent().getClassName());
    return next;
  }

  /** The activity the screen started last, opened from that intent. */
  static <T extends Activity> T follow(Activity from, Class<T> cls) {
    return open(cls, next(from, cls));
  }

  /** The shop home, opened as the app does: the shop entry of the main screen's home tab. */
  static BusinessActivity openShop() {
    ShequMainActivity main = open(ShequMainActivity.class, null);
    tap(main.findViewById(R.id.main_product));
    return follow(main, BusinessActivity.class);
  }

  static void tap(View v) {
    assertTrue(v.performClick());
  }

  static void tap(Activity a, int id) {
    tap(a.findViewById(id));
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static String text(Activity a, int id) {
    return text(a.getWindow().getDecorView(), id);
  }

  static String str(int res, Object... args) {
    return RuntimeEnvironment.getApplication().getString(res, args);
  }

  static void waitForToast(String text) {
    waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The list of a ListView or RefreshableListView id. */
  static ListView list(Activity a, int id) {
    View v = a.findViewById(id);
    return v instanceof RefreshableListView ? ((RefreshableListView) v).getRefreshableView() : (ListView) v;
  }

  private static ListAdapter items(ListView lv) {
    ListAdapter a = lv.getAdapter();
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  /** Rows of the list's own adapter (headers and footers left out). */
  static int rows(ListView lv) {
    return items(lv).getCount();
  }

  /** Row i of the list's own adapter, bound as the list would show it. */
  static View row(ListView lv, int i) {
    return items(lv).getView(i, null, lv);
  }

  static int headers(ListView lv) {
    return lv.getHeaderViewsCount();
  }

  /** A server record, read under the store's lock. */
  static JSONObject record(String table, String key, String value) {
    synchronized (server.store()) {
      return server.store().find(table, key, value);
    }
  }

  static int calls(String path) {
    int n = 0;
    for (String c : server.calls()) {
      if (c.equals(path)) {
        n++;
      }
    }
    return n;
  }
}
