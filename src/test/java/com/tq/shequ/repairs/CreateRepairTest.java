/*
 * Drives the repair form and its picture screens with Robolectric. A fake MediaStore provider
 * lists the device's pictures. The camera and the gallery are reached through the form's
 * add-picture sheet, and each returns to the form through startActivityForResult. The result of
 * each child activity is copied back into its parent by hand, so the order of these copies
 * matters: the preview returns to the chooser, and the chooser returns to the form. The tests then
 * check the slot strip, the order stored on the server, the list of the user's repairs, the
 * validation toasts with no request sent, picture removal and the dial confirmation.
 */
package com.tq.shequ.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tq.shequ.R;
import com.tq.shequ.activity.mainten.CreateMaintenActivity;
import com.tq.shequ.activity.mainten.MyMaintenActivity;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.image.PreviewActivity;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The repair form (CreateMaintenActivity, opened by the home tab's plain intent) and its picture screens. */
@RunWith(RobolectricTestRunner.class)
public class CreateRepairTest extends RepairsTestBase {

  /** The host's MediaStore as ScanImagesTask reads it: bucket id, bucket name and file of each picture. */
  public static class DevicePictures extends ContentProvider {
    /**
     * The rows are shared statically across tests, so each test clears them first.
     * MatrixCursor.addRow throws unless a row has as many values as the requested columns, so the
     * query must ask for exactly these three columns in this order.
     */
    static final List<Object[]> rows = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    /**
     * Every query returns all rows, whatever the URI, selection or sort order.
     */
    @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(columns);
      for (Object[] row : rows) {
        cursor.addRow(row);
      }
      return cursor;
    }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    /**
     * The provider is read-only: insert yields no URI, and delete and update report zero rows.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
  }

  static CreateMaintenActivity openForm() {
    // The form is built from a plain intent with no extras.
    return Robolectric.buildActivity(CreateMaintenActivity.class).setup().get();
  }

  /** Taps the add-picture button, then camera or gallery in the sheet; returns the request the form sent. */
  static Intent addPicture(CreateMaintenActivity form, int source) {
    form.findViewById(R.id.image_add).performClick();
    // source is R.id.camera or R.id.gallery in the sheet the add button opens.
    ShadowDialog.getLatestDialog().findViewById(source).performClick();
    // The request is returned so its result can later be delivered against the same request code.
    // If nothing was started this throws.
    return shadowOf(form).getNextStartedActivityForResult().intent;
  }

  static void returnResult(Activity to, Intent request, Activity from) {
    // This replays the child's finishing result into the parent's onActivityResult.
    shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
  }

  @Test
  public void createsAnOrderWithPicturesFromCameraAndGallery() throws Exception {
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    // The external storage is marked as mounted so the picture screens treat it as available.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    DevicePictures.rows.clear();
    // Three pictures in two buckets: two in bucket 1 and one in bucket 2. The chooser is expected
    // to list all three.
    DevicePictures.rows.add(new Object[] {1L, "Camera", picture(new File(dcim, "Camera/a.jpg"))});
    DevicePictures.rows.add(new Object[] {1L, "Camera", picture(new File(dcim, "Camera/b.jpg"))});
    DevicePictures.rows.add(new Object[] {2L, "Screenshots", picture(new File(dcim, "Screenshots/c.jpg"))});
    // Registering under MediaStore's authority routes the app's media queries to DevicePictures.
    Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
    CreateMaintenActivity form = openForm();

    // The camera app writes the photo to the file the capture intent names.
    Intent capture = addPicture(form, R.id.camera);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // The camera writes its photo to the EXTRA_OUTPUT file, so the result carries no data intent.
    picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);

    // Three pictures picked in the chooser, one unselected again in the preview.
    Intent pick = addPicture(form, R.id.gallery);
    ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, pick).setup().get();
    GridView grid = chooser.findViewById(R.id.gridView);
    waitFor(() -> grid.getAdapter().getCount() == 3);
    for (int i = 0; i < 3; i++) {
      grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_item_select).performClick();
    }
    assertEquals("3", text(chooser, R.id.select_count));
    chooser.findViewById(R.id.preview).performClick();
    Intent previewRequest = shadowOf(chooser).getNextStartedActivityForResult().intent;
    PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewRequest).setup().get();
    // The preview opens on the first of the three selected pictures. action_menu unselects it,
    // which drops the count from 3 to 2.
    assertEquals("1/3", text(preview, R.id.action_title));
    preview.findViewById(R.id.action_menu).performClick();
    assertEquals("2", text(preview, R.id.select_count));
    preview.findViewById(R.id.finish).performClick();
    // Results flow back one level at a time, preview to chooser and then chooser to form.
    returnResult(chooser, previewRequest, preview);
    assertTrue(chooser.isFinishing());
    returnResult(form, pick, chooser);
    LinearLayout strip = form.findViewById(R.id.container);
    // One camera photo and two picks fill slots 0 to 2, and slot 3 stays hidden.
    assertEquals(View.VISIBLE, strip.getChildAt(2).getVisibility());
    assertEquals(View.GONE, strip.getChildAt(3).getVisibility());

    ((EditText) form.findViewById(R.id.description)).setText("卫生间顶灯不亮");
    ((EditText) form.findViewById(R.id.order_contact_address)).setText("3幢2单元101");
    form.findViewById(R.id.commit).performClick();
    waitFor(form::isFinishing);
    // After a successful commit the form starts the order screen with the new order number and
    // finishes.
    String no = shadowOf(form).getNextStartedActivity().getStringExtra("order_no");
    JSONObject order = serverOrder(no);
    assertEquals("卫生间顶灯不亮", order.getString("desc"));
    // The phone was never typed in this test, yet the stored order carries it.
    assertEquals("13800000001", order.getString("phone"));
    assertEquals(3, order.getJSONArray("imgs").length());
    // The images keep the strip order, so the first one is the camera's photo.
    assertEquals(64, server.store().upload(order.getJSONArray("imgs").getString(0)).width); // the camera's photo

    // My repairs then lists it first.
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MyMaintenActivity.start(parent, R.id.my_mainten_unfinish);
    MyMaintenActivity mine = next(parent, MyMaintenActivity.class);
    ListView rows = (ListView) ((RefreshableListView) mine.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
    // The wait runs until more than one row is listed; row 0 must then be the new order.
    waitFor(() -> rows.getCount() > 1);
    View first = rows.getAdapter().getView(0, null, rows);
    first.findViewById(R.id.listitem).performClick();
    assertEquals(no, shadowOf(mine).getNextStartedActivity().getStringExtra("order_no"));
  }

  @Test
  public void refusesAFormWithoutProblemOrValidContact() {
    CreateMaintenActivity form = openForm();
    // Clearing the recorded calls means the final check only sees requests from these taps.
    server.clearCalls();
    form.findViewById(R.id.commit).performClick();
    assertEquals(form.getString(R.string.complete_mainten_data), ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.description)).setText("楼下的路灯坏了");
    // Ordering for someone else switches validation to the second set of contact fields. A
    // five-digit phone there is refused.
    form.findViewById(R.id.order_for_other).performClick();
    ((EditText) form.findViewById(R.id.order_contact_phone2)).setText("12345");
    ((EditText) form.findViewById(R.id.order_contact_address2)).setText("2幢门口");
    form.findViewById(R.id.commit).performClick();
    assertEquals(form.getString(R.string.complete_contact_phone), ShadowToast.getTextOfLatestToast());
    assertFalse(server.calls().contains("/addMaintenOrder"));
  }

  @Test
  public void dropsAttachedPictures() throws Exception {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    CreateMaintenActivity form = openForm();
    Intent pick = addPicture(form, R.id.gallery);
    ArrayList<String> paths = new ArrayList<>(Arrays.asList(
        picture(new File(dir, "d.jpg")), picture(new File(dir, "e.jpg"))));
    // The gallery result is delivered directly with a "result_datas" list of two paths, skipping
    // the chooser.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_datas", paths));
    LinearLayout strip = form.findViewById(R.id.container);

    // Tapping slot 1, the second picture, opens the remover on "2/2".
    strip.getChildAt(1).findViewById(R.id.image).performClick();
    Intent review = shadowOf(form).getNextStartedActivityForResult().intent;
    DeleteImageActivity drop = Robolectric.buildActivity(DeleteImageActivity.class, review).setup().get();
    assertEquals("2/2", text(drop, R.id.action_title));
    // action_menu drops the current picture, so the count falls from 2 to 1 and only slot 0 stays
    // visible.
    drop.findViewById(R.id.action_menu).performClick();
    assertEquals("1", text(drop, R.id.select_count));
    drop.findViewById(R.id.finish).performClick();
    returnResult(form, review, drop);
    assertEquals(View.VISIBLE, strip.getChildAt(0).getVisibility());
    assertEquals(View.GONE, strip.getChildAt(1).getVisibility());
  }

  @Test
  public void callsThePropertyOffice() {
    CreateMaintenActivity form = openForm();
    form.findViewById(R.id.dial).performClick();
    // Tapping dial asks for confirmation first. Only after confirm() does the ACTION_CALL intent
    // with a tel: URI start.
    assertEquals(String.format(form.getString(R.string.format_dial_confirm), "0571-88000001"), dialogMessage());
    confirm();
    Intent call = shadowOf(form).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:0571-88000001", call.getData().toString());
  }
}
