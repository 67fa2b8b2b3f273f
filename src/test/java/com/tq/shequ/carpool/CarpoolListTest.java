/*
 * Drives the carpool list, the create screen, the place picker, the map picker and carpool search
 * through Robolectric. It also supplies the static view helpers that CarpoolFloorsTest imports.
 * find, list, rows, row and text let one test address an Activity or a View, unwrap a refreshable
 * list to its ListView, and skip the header/footer wrapper so that positions count data rows only.
 * Screens started for a result are opened from the intents captured by their callers, and their
 * result intents are fed back with receiveResult, so each step of a pick across several screens
 * runs in order. settle advances the main looper so that paging triggered by scrolling, popups and
 * map animations run before the next assertion.
 */
package com.tq.shequ.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;
import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.activity.carpool.BDMapActivity;
import com.tq.shequ.activity.carpool.CarpoolActivity;
import com.tq.shequ.activity.carpool.CarpoolInfoActivity;
import com.tq.shequ.activity.carpool.CreateCarpoolActivity;
import com.tq.shequ.activity.carpool.SearchCarpoolActivity;
import com.tq.shequ.activity.carpool.SearchPoiActivity;
import com.tq.shequ.model.LocationInfo;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5 of the carpool area: the list, creating a carpool, picking its places, and searching. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolListTest extends AppTestBase {

  /**
   * Takes either an Activity or a View, so the same helpers work on screens, rows and dialog decor
   * views. Any other type fails the cast.
   */
  static View find(Object root, int id) {
    return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
  }

  static ListView list(Object root, int id) {
    View v = find(root, id);
    // The refreshable list is a wrapper, and the ListView holding the adapter sits inside it. Any
    // other view must already be a ListView.
    return v instanceof RefreshableListView ? ((RefreshableListView) v).getRefreshableView() : (ListView) v;
  }

  static ListAdapter rows(ListView list) {
    ListAdapter a = list.getAdapter();
    // Unwrapping the header/footer adapter makes getCount and positions cover data rows only. A
    // list with one header, 20 rows and one footer reports 20 here.
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  static View row(ListView list, int i) {
    // The adapter is asked for the view with no convertView, so the row reflects the adapter's
    // data at the moment of the call.
    return rows(list).getView(i, null, list);
  }

  static String text(Object root, int id) {
    // Fails with a ClassCastException if the view is not a TextView, and with a
    // NullPointerException if the id is not found.
    return ((TextView) find(root, id)).getText().toString();
  }

  /** Lets the screen lay itself out and its timed work (animations, frames) run. */
  static void settle() {
    // Advances the paused main looper by 700 ms of virtual time. Callers wrap setSelection in it
    // so that scroll listeners and delayed posts run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    // The target is checked first, so that a wrong screen fails here with both class names rather
    // than later at a cast.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Finds the place by exact name in Places.all() and wraps its POI in the LocationInfo that the
   * create screen receives under poi. An unknown name fails with that name.
   */
  private static LocationInfo place(String name) {
    for (Places.Place p : Places.all()) {
      if (p.name.equals(name)) {
        return new LocationInfo(p.toPoiInfo());
      }
    }
    throw new AssertionError(name);
  }

  /**
   * Opens the start-time dialog, copies the Calendar into the date and time pickers, and confirms.
   * Calendar.MONTH is zero-based, as DatePicker.updateDate expects.
   */
  private static void pickTime(Activity screen, Calendar when) {
    screen.findViewById(R.id.carpool_start_time).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
        when.get(Calendar.DAY_OF_MONTH));
    ((TimePicker) d.findViewById(R.id.time_picker)).setHour(when.get(Calendar.HOUR_OF_DAY));
    ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(when.get(Calendar.MINUTE));
    d.findViewById(R.id.tq_dialog_ok).performClick();
  }

  @Test
  public void listPagesRefreshesFiltersAndOpensACarpool() throws Exception {
    useGarden("g1");
    CarpoolActivity a = Robolectric.buildActivity(CarpoolActivity.class).setup().get();
    ListView list = list(a, R.id.pull_refresh_list);
    // The first page holds 20 carpools of garden g1.
    waitFor(() -> rows(list).getCount() == 20);
    View first = row(list, 0);
    assertEquals("翠苑一区到杭州火车站", text(first, R.id.carpool_title));
    assertEquals("张三", text(first, R.id.carpool_own_name));
    assertEquals(a.getString(R.string.carpool_driver), text(first, R.id.carpool_type));
    settle();
    // Selecting the last row and settling makes the list fetch the next page. Four more arrive, 24
    // in all, and the last row is the 24th carpool.
    list.setSelection(19);
    settle();
    waitFor(() -> rows(list).getCount() == 24);
    assertEquals("武林广场到翠苑一区", text(row(list, 23), R.id.carpool_title));

    list.setSelection(0); // pulled down at the top
    settle();
    // The pull-down callback is called directly, with the list already at the top. A refresh
    // replaces the rows with the first page of 20.
    a.onPullDownToRefresh((RefreshableListView) a.findViewById(R.id.pull_refresh_list));
    waitFor(() -> rows(list).getCount() == 20);

    // The type filter opens a popup. Choosing driver reloads the list with only driver carpools,
    // 12 of them, and the filter label changes to match.
    a.findViewById(R.id.type).performClick();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.carpool_driver)
        .performClick();
    waitFor(() -> rows(list).getCount() == 12);
    assertEquals(a.getString(R.string.carpool_driver), text(a, R.id.type));
    for (int i = 0; i < 12; i++) {
      assertEquals(a.getString(R.string.carpool_driver), text(row(list, i), R.id.carpool_type));
    }

    // In the filtered list, row 1 is carpool c3, which is passed to the detail screen as
    // carpool_id.
    row(list, 1).performClick();
    Intent info = shadowOf(a).getNextStartedActivity();
    assertEquals(CarpoolInfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("c3", info.getStringExtra("carpool_id"));
  }

  @Test
  public void createRefusesMissingPlacesAndAPastTimeThenTheCarpoolIsListed() throws Exception {
    useGarden("g2");
    loginAs("u1");
    CarpoolActivity carpools = Robolectric.buildActivity(CarpoolActivity.class).setup().get();
    ListView list = list(carpools, R.id.pull_refresh_list);
    waitFor(() -> rows(list).getCount() > 0);
    // The count before creating lets the refresh at the end expect exactly one more row.
    int before = rows(list).getCount();
    carpools.findViewById(R.id.action_edit).performClick();
    CreateCarpoolActivity c = open(CreateCarpoolActivity.class, shadowOf(carpools).getNextStartedActivity());

    // Saving with nothing filled in is refused with carpool_complete_msg.
    c.findViewById(R.id.action_right).performClick();
    assertEquals(c.getString(R.string.carpool_complete_msg), ShadowToast.getTextOfLatestToast());

    c.findViewById(R.id.carpool_starting_point).performClick();
    // Each place field starts SearchPoiActivity for a result. Here the answer is faked with a
    // LocationInfo under poi.
    IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
    assertEquals(SearchPoiActivity.class.getName(), pick.intent.getComponent().getClassName());
    shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("poi", place("杭州火车站")));
    c.findViewById(R.id.carpool_destination).performClick();
    pick = shadowOf(c).getNextStartedActivityForResult();
    shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("poi", place("西湖文化广场")));
    assertEquals("西湖文化广场", text(c, R.id.carpool_destination));

    // A start time one day back is refused with a toast and leaves the field empty. Adding two
    // days gives tomorrow, which the field shows through formatDateTime.
    Calendar when = Calendar.getInstance();
    when.add(Calendar.DAY_OF_MONTH, -1);
    pickTime(c, when);
    assertEquals(c.getString(R.string.carpool_start_time_error), ShadowToast.getTextOfLatestToast());
    assertEquals("", text(c, R.id.carpool_start_time));
    when.add(Calendar.DAY_OF_MONTH, 2);
    pickTime(c, when);
    assertEquals(DateFormatUtil.formatDateTime(when.getTimeInMillis()), text(c, R.id.carpool_start_time));

    ((EditText) c.findViewById(R.id.carpool_phone)).setText("13800000001");
    ((EditText) c.findViewById(R.id.carpool_remark)).setText("带两个箱子");
    // Choosing carpool_driver makes the saved type 2, as checked below.
    c.findViewById(R.id.carpool_driver).performClick();
    c.findViewById(R.id.action_right).performClick();
    // On success the screen finishes and starts the new carpool's detail. Its carpool_id extra is
    // used to find the saved record.
    waitFor(c::isFinishing);
    Intent info = shadowOf(c).getNextStartedActivity();
    assertEquals(CarpoolInfoActivity.class.getName(), info.getComponent().getClassName());
    JSONObject saved = server.store().find("carpools", info.getStringExtra("carpool_id"));
    assertEquals("g2", saved.getString("gardenId"));
    assertEquals("u1", saved.getString("userId"));
    assertEquals(2, saved.getInt("type"));
    assertEquals("杭州火车站", saved.getString("startingPoint"));
    // The start's latitude comes from the picked place and is compared to within 1e-6.
    assertEquals(30.2436, saved.getDouble("fromAddrLatitude"), 1e-6);
    assertEquals("带两个箱子", saved.getString("remark"));
    // Only the first 12 characters of the compact time are compared, which leaves out anything
    // after them.
    assertEquals(DateFormatUtil.formatCompactDateTime(when.getTimeInMillis()).substring(0, 12),
        saved.getString("startTime").substring(0, 12));

    // After a refresh the list has one more row, and the new carpool is first.
    carpools.onPullDownToRefresh((RefreshableListView) carpools.findViewById(R.id.pull_refresh_list));
    waitFor(() -> rows(list).getCount() == before + 1);
    assertEquals("杭州火车站到西湖文化广场", text(row(list, 0), R.id.carpool_title));
  }

  @Test
  public void placesComeFromSuggestionsCitiesAndHistoryButNotTwice() throws Exception {
    CreateCarpoolActivity c = Robolectric.buildActivity(CreateCarpoolActivity.class).setup().get();
    c.findViewById(R.id.carpool_starting_point).performClick();
    IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
    SearchPoiActivity p = open(SearchPoiActivity.class, pick.intent);
    ListView places = list(p, R.id.list_poi);
    ((EditText) p.findViewById(R.id.search_content)).setText("火车站");
    p.findViewById(R.id.search_btn).performClick();
    // Searching the keyword lists 4 places. Row 3 is the station, with its city and district.
    waitFor(() -> rows(places).getCount() == 4);
    assertEquals("杭州火车站", text(row(places, 3), R.id.poi_keyword));
    assertEquals("杭州市上城区", text(row(places, 3), R.id.poi_city));
    row(places, 3).performClick();
    waitFor(p::isFinishing);
    // The picker's own result intent is handed back to the create screen, standing in for the
    // framework's delivery.
    shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
    assertEquals("杭州火车站", text(c, R.id.carpool_starting_point));

    // The destination screen offers the start from history; the same place is refused.
    c.findViewById(R.id.carpool_destination).performClick();
    pick = shadowOf(c).getNextStartedActivityForResult();
    p = open(SearchPoiActivity.class, pick.intent);
    ListView history = list(p, R.id.list_poi);
    // The history already holds the start just picked. Choosing it as the destination is refused
    // with carpool_same_address, and the picker stays open.
    assertEquals(1, rows(history).getCount());
    row(history, 0).performClick();
    assertEquals(p.getString(R.string.carpool_same_address), ShadowToast.getTextOfLatestToast());
    assertFalse(p.isFinishing());

    // A keyword found in several cities: pick the city, then one of its places.
    ((EditText) p.findViewById(R.id.search_content)).setText("站");
    p.findViewById(R.id.search_btn).performClick();
    // A keyword found in several cities gives 5 rows. Row 0 has an empty city and opens a dialog
    // listing the cities.
    waitFor(() -> rows(history).getCount() == 5);
    assertEquals("", text(row(history, 0), R.id.poi_city));
    row(history, 0).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pull_refresh_list) != null);
    // The dialog is not an Activity, so its list is reached through its window's decor view.
    ListView cities = list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pull_refresh_list);
    assertEquals(3, rows(cities).getCount());
    // A city row shows the name with its match count. Picking it replaces the rows in the same
    // dialog with that city's 2 places, and the dialog stays showing.
    assertEquals("北京市 (2)", text(row(cities, 0), R.id.poi_keyword));
    row(cities, 0).performClick();
    waitFor(() -> rows(cities).getCount() == 2 && ShadowDialog.getLatestDialog().isShowing());
    assertEquals("北京南站", text(row(cities, 1), R.id.poi_keyword));
    row(cities, 1).performClick();
    waitFor(p::isFinishing);
    shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
    assertEquals("北京南站", text(c, R.id.carpool_destination));

    // History, newest first: a pick from it, then clearing it.
    c.findViewById(R.id.carpool_destination).performClick();
    pick = shadowOf(c).getNextStartedActivityForResult();
    p = open(SearchPoiActivity.class, pick.intent);
    ListView again = list(p, R.id.list_poi);
    // Two places have been picked so far, and they are listed newest first.
    assertEquals(2, rows(again).getCount());
    assertEquals("北京南站", text(row(again, 0), R.id.poi_keyword));
    assertEquals("杭州火车站", text(row(again, 1), R.id.poi_keyword));
    row(again, 0).performClick();
    // A pick from history finishes the picker at once, with no wait needed.
    assertTrue(p.isFinishing());
    shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
    assertEquals("北京南站", text(c, R.id.carpool_destination));

    c.findViewById(R.id.carpool_destination).performClick();
    p = open(SearchPoiActivity.class, shadowOf(c).getNextStartedActivityForResult().intent);
    ListView cleared = list(p, R.id.list_poi);
    HeaderViewListAdapter withFooter = (HeaderViewListAdapter) cleared.getAdapter();
    // The last entry of the wrapped adapter is the clear-history footer. After tapping it the list
    // is empty and its headline is hidden.
    withFooter.getView(withFooter.getCount() - 1, null, cleared).performClick();
    assertEquals(0, rows(cleared).getCount());
    assertEquals(View.GONE, p.findViewById(R.id.listview_headline).getVisibility());
  }

  /**
   * Settles at most 10 times, 7 s of looper time in all, until the loaded popup shows the expected
   * place. It then asserts, so a timeout reports the actual text.
   */
  private static void waitForPopup(BDMapActivity map, String place) {
    for (int i = 0; i < 10 && !(map.findViewById(R.id.loading_success).getVisibility() == View.VISIBLE
        && text(map, R.id.add_up).equals(place)); i++) {
      settle();
    }
    assertEquals(place, text(map, R.id.add_up));
  }

  @Test
  public void theMapPicksThePlaceUnderItsCentre() throws Exception {
    // Sets the location the map is expected to centre on at start. The finally block clears it, so
    // later tests do not see it.
    System.setProperty("shequ.location", "30.2770,120.1650");
    try {
      CreateCarpoolActivity c = Robolectric.buildActivity(CreateCarpoolActivity.class).setup().get();
      c.findViewById(R.id.carpool_destination).performClick();
      IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
      SearchPoiActivity p = open(SearchPoiActivity.class, pick.intent);
      // The picker's map button opens BDMapActivity for a result. Its answer travels back two
      // levels, from the map to the picker and from the picker to the create screen.
      p.findViewById(R.id.car_to_map).performClick();
      IntentForResult toMap = shadowOf(p).getNextStartedActivityForResult();
      BDMapActivity map = open(BDMapActivity.class, toMap.intent);
      // My location centres the map; the pin then bounces and the centre is looked up.
      waitForPopup(map, "西湖文化广场");
      assertEquals("杭州市拱墅区中山北路", text(map, R.id.add_down));
      // Panning moves the map status as a drag does.
      ((MapView) map.findViewById(R.id.bmapView)).getMap()
          .animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2490, 121.4560)));
      waitForPopup(map, "上海火车站");
      // Confirming finishes the map. The create field then shows the place's address rather than
      // the name shown in the popup.
      map.findViewById(R.id.car_map_btn).performClick();
      assertTrue(map.isFinishing());
      shadowOf(p).receiveResult(toMap.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
      assertTrue(p.isFinishing());
      shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
      assertEquals("上海市静安区秣陵路303号", text(c, R.id.carpool_destination));
    } finally {
      System.clearProperty("shequ.location");
    }
  }

  @Test
  public void searchPagesHighlightsClearsAndOpensAResult() throws Exception {
    useGarden("g1");
    CarpoolActivity carpools = Robolectric.buildActivity(CarpoolActivity.class).setup().get();
    carpools.findViewById(R.id.start_search).performClick();
    SearchCarpoolActivity s = open(SearchCarpoolActivity.class, shadowOf(carpools).getNextStartedActivity());
    // Before any search, the error text reads carpool_search_unknow.
    assertEquals(s.getString(R.string.carpool_search_unknow), text(s, R.id.error_text));
    ListView results = list(s, R.id.pull_refresh_list);
    ((EditText) s.findViewById(R.id.search_content)).setText("火车站");
    s.findViewById(R.id.search_btn).performClick();
    // The first page has 10 results. Scrolling to the last one loads 2 more, 12 in all.
    waitFor(() -> rows(results).getCount() == 10);
    settle();
    results.setSelection(9);
    settle();
    waitFor(() -> rows(results).getCount() == 12);
    Spanned title = (Spanned) ((TextView) row(results, 0).findViewById(R.id.carpool_title)).getText();
    assertEquals("翠苑一区到杭州火车站", title.toString());
    // Exactly one coloured span marks the keyword inside the title.
    ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
    assertEquals(1, marks.length);
    assertEquals("火车站", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

    // Cancel clears only the search box. The results stay, so row 2 still opens carpool c5.
    s.findViewById(R.id.search_cancel).performClick();
    assertEquals("", text(s, R.id.search_content));
    row(results, 2).performClick();
    Intent info = shadowOf(s).getNextStartedActivity();
    assertEquals(CarpoolInfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("c5", info.getStringExtra("carpool_id"));
  }

  @Test
  public void offlineListAndBlankOrUnmatchedSearchesSayWhy() throws Exception {
    useGarden("g1");
    SearchCarpoolActivity s = Robolectric.buildActivity(SearchCarpoolActivity.class).setup().get();
    // Comparing server call counts before and after proves that a blank keyword is never sent.
    int calls = server.calls().size();
    ((EditText) s.findViewById(R.id.search_content)).setText("   ");
    s.findViewById(R.id.search_btn).performClick();
    assertEquals(calls, server.calls().size());
    ((EditText) s.findViewById(R.id.search_content)).setText("火星");
    s.findViewById(R.id.search_btn).performClick();
    // A keyword with no match leaves the error text at carpool_search_none.
    waitFor(() -> text(s, R.id.error_text).equals(s.getString(R.string.carpool_search_none)));

    ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the list screen's first load fails right away. It shows a toast, and
    // the same text appears in its error layout.
    shadowOf(cm).setActiveNetworkInfo(null);
    CarpoolActivity a = Robolectric.buildActivity(CarpoolActivity.class).setup().get();
    assertEquals(a.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
    assertEquals(a.getString(R.string.errcode_network_unavailable), text(a, R.id.error_text));
  }
}
