/*
 * Drives the report screens under Robolectric against the stub server, with garden g1 chosen
 * before each test, and checks paging, refresh, creating a report with pictures, the user's own
 * reports and their details, and two error paths. Each test builds its screens directly and uses
 * waitFor until the asynchronous loads land. It then reads results from the views, from intents
 * the shadows capture, and from the store's "violations" table. server.clearCalls() resets the
 * call log, so calls() counts from that point.
 */
package com.tq.shequ.suggestions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.activity.CreateReportActivity;
import com.tq.shequ.activity.MyReportActivity;
import com.tq.shequ.activity.MyReportInfoActivity;
import com.tq.shequ.activity.PublicReportActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.stub.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends SuggestionsTestSupport {

  /**
   * Throws ClassCastException if the id names a view that is not a TextView, and
   * NullPointerException if no view has that id.
   */
  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /**
   * Waits until `from` has started MyReportInfoActivity, consumes that intent, and builds the
   * screen from it so its extras (report_id, type) reach onCreate; setup() takes it through
   * create, start and resume.
   */
  private static MyReportInfoActivity openDetail(Activity from) {
    Intent next = waitForStart(from, MyReportInfoActivity.class);
    return Robolectric.buildActivity(MyReportInfoActivity.class, next).setup().get();
  }

  /**
   * Expected row counts come from the store rather than fixed numbers, so the tests follow
   * whatever the seed holds.
   */
  private static int count(String key, String value) {
    return server.store().findAll("violations", key, value).size();
  }

  /** Image slots of the detail screen that show a picture. */
  private static int shownPictures(Activity a) {
    LinearLayout slots = a.findViewById(R.id.container);
    int n = 0;
    for (int i = 0; i < slots.getChildCount(); i++) {
      // Only VISIBLE slots count: INVISIBLE and GONE both add zero, so a report with one picture
      // yields 1 however many slots the container has.
      n += slots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
    }
    return n;
  }

  @Test
  public void publicReportsPageRefreshAndOpen() {
    server.clearCalls();
    PublicReportActivity a = Robolectric.buildActivity(PublicReportActivity.class, new Intent()).setup().get();
    // Fourteen rows need two pages, so scrolledRows must reach the list's end more than once
    // before the count matches.
    int all = count("gardenId", "g1"); // 14 seeded: two pages
    waitFor(() -> scrolledRows(a) == all);
    assertEquals(2, calls("/vehicleViolationList"));
    // A refresh reloads from the first page; after scrolling again the log shows 2 + 2 = 4 list
    // calls, and the row count must come back to all rather than double.
    a.onPullDownToRefresh(null);
    waitFor(() -> calls("/vehicleViolationList") == 4 && scrolledRows(a) == all);

    // Index all - 1 is the oldest row, since the newest comes first; type 0 in the detail intent
    // marks a report opened from the public list.
    row(a, all - 1).performClick(); // the oldest: v1
    Intent detail = shadowOf(a).getNextStartedActivity();
    assertEquals("v1", detail.getStringExtra("report_id"));
    assertEquals(0, detail.getIntExtra("type", -1));
    a.findViewById(R.id.action_right).performClick();
    assertEquals(CreateReportActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void createReportWithCameraAndGalleryPictures() throws Exception {
    loginAs("u1");
    CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, new Intent()).setup().get();
    ((EditText) a.findViewById(R.id.edt_car_num)).setText("浙A1B2C3");
    ((EditText) a.findViewById(R.id.edt_report_addr)).setText("6幢消防通道");
    ((EditText) a.findViewById(R.id.edt_report_content)).setText("白色轿车堵住消防通道");
    // All three text fields are filled but no picture is attached yet, so submitting must only
    // toast errcode_data_complete.
    a.findViewById(R.id.action_right).performClick(); // no picture yet
    assertEquals(a.getString(R.string.errcode_data_complete), ShadowToast.getTextOfLatestToast());

    // The camera writes its picture into the EXTRA_OUTPUT file, and the gallery then adds `kept`,
    // leaving two pictures in the container.
    chooseFrom(a, R.id.camera);
    cameraTakes(a);
    chooseFrom(a, R.id.gallery);
    String kept = picture(null);
    galleryReturns(a, kept);
    LinearLayout slots = a.findViewById(R.id.container);
    // Tapping the first slot opens DeleteImageActivity for a result with both paths; answering
    // with only `kept` plays dropping the camera picture.
    slots.getChildAt(0).findViewById(R.id.image).performClick(); // review: drop the camera picture
    Intent review = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(DeleteImageActivity.class.getName(), review.getComponent().getClassName());
    assertEquals(2, review.getStringArrayListExtra("pictures").size());
    shadowOf(a).receiveResult(review, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("result_datas", new ArrayList<>(List.of(kept))));
    // With one picture left, the second slot is hidden as GONE.
    assertEquals(View.GONE, slots.getChildAt(1).getVisibility());

    // The new report's id comes from the detail intent and is used to read back the stored row:
    // owner u1, exactly one image.
    a.findViewById(R.id.action_right).performClick();
    MyReportInfoActivity detail = openDetail(a);
    String id = detail.getIntent().getStringExtra("report_id");
    JSONObject saved = server.store().find("violations", id);
    assertEquals("u1", Store.str(saved, "userId"));
    assertEquals(1, Store.strings(saved, "images").size());
    waitFor(() -> "浙A1B2C3".equals(text(detail, R.id.tv_car_num)));

    // The user's list must include the new report, and row 0 is the one just written.
    MyReportActivity mine = Robolectric.buildActivity(MyReportActivity.class, new Intent()).setup().get();
    waitFor(() -> scrolledRows(mine) == count("userId", "u1"));
    assertEquals("白色轿车堵住消防通道", ((TextView) row(mine, 0).findViewById(R.id.tv_content)).getText().toString());
  }

  @Test
  public void myReportsAndTheirDetails() throws Exception {
    loginAs("u1");
    MyReportActivity a = Robolectric.buildActivity(MyReportActivity.class, new Intent()).setup().get();
    int mine = count("userId", "u1"); // 12 seeded: two pages
    waitFor(() -> scrolledRows(a) == mine);
    // With 12 rows newest first, index mine - 10 is v10, a handled report; the last row, v1, shows
    // the not-handled marker instead.
    View handled = row(a, mine - 10); // v10, handled
    assertEquals(View.VISIBLE, handled.findViewById(R.id.report_status_have).getVisibility());
    assertEquals(View.VISIBLE, row(a, mine - 1).findViewById(R.id.report_status_not).getVisibility());

    handled.performClick();
    MyReportInfoActivity detail = openDetail(a);
    // Pictures load asynchronously, so the wait comes before any text is read; opening from the
    // user's own list gives the private title.
    waitFor(() -> shownPictures(detail) == 1);
    assertEquals("浙A5H432", text(detail, R.id.tv_car_num));
    assertEquals("东门岗亭旁", text(detail, R.id.tv_report_addr));
    assertEquals("已联系车主挪车，并张贴提醒。", text(detail, R.id.tv_handle));
    assertEquals(detail.getString(R.string.report_info_private_title), text(detail, R.id.action_title));
    detail.findViewById(R.id.image).performClick();
    assertEquals(PhotoViewActivity.class.getName(),
        shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

    // getNextStartedActivity consumed the earlier start, so openDetail now picks up v1's intent;
    // v1 has no picture and no handling, so llt_handle stays GONE.
    row(a, mine - 1).performClick(); // v1 has no pictures
    MyReportInfoActivity bare = openDetail(a);
    waitFor(() -> "3幢楼下消防通道".equals(text(bare, R.id.tv_report_addr)));
    assertEquals(0, shownPictures(bare));
    assertEquals(View.GONE, bare.findViewById(R.id.llt_handle).getVisibility());
  }

  // ---- rules and error paths the jobs rest on ------------------------------------------------------------------

  @Test
  public void plateThatBreaksTheRuleIsRefused() throws Exception {
    loginAs("u1");
    CreateReportActivity a = Robolectric.buildActivity(CreateReportActivity.class, new Intent()).setup().get();
    ((EditText) a.findViewById(R.id.edt_car_num)).setText("A12345");
    ((EditText) a.findViewById(R.id.edt_report_addr)).setText("北门");
    ((EditText) a.findViewById(R.id.edt_report_content)).setText("占道");
    chooseFrom(a, R.id.gallery);
    galleryReturns(a, picture(null));
    // The count is taken after the picture is chosen, so only the submit could change it; the
    // plate is refused with error_car_num and no row is added.
    int before = server.store().table("violations").size();
    a.findViewById(R.id.action_right).performClick();
    assertEquals(a.getString(R.string.error_car_num), ShadowToast.getTextOfLatestToast());
    assertEquals(before, server.store().table("violations").size());
  }

  @Test
  public void unknownReportShowsTheServersMessage() {
    // A bare Activity serves as parent so that start() records its intent on that activity's
    // shadow.
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MyReportInfoActivity.start(parent, "v999", 0);
    MyReportInfoActivity a = openDetail(parent);
    // v999 is not in the store; the server's own message is shown verbatim, and type 0 gives the
    // public title.
    waitFor(() -> a.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    assertEquals("该举报不存在", text(a, R.id.error_text));
    assertEquals(a.getString(R.string.report_info_public_title), text(a, R.id.action_title));

    ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the error is already visible when setup() returns, so no waitFor is
    // needed.
    shadowOf(cm).setActiveNetworkInfo(null); // offline: the screen says so, not loading for ever
    MyReportInfoActivity.start(parent, "v1", 0);
    MyReportInfoActivity offline = openDetail(parent);
    assertEquals(View.VISIBLE, offline.findViewById(R.id.error_layout).getVisibility());
    assertEquals(offline.getString(R.string.errcode_network_unavailable), text(offline, R.id.error_text));
  }
}
