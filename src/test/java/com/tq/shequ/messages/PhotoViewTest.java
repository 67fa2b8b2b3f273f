/*
 * Exercises the picture gallery and the single-picture viewer under Robolectric. Each viewer is
 * started the way the app starts it, by recording an intent on a plain parent activity, and the
 * activity is then built from that recorded intent. Touch events sent to the loaded ImageView
 * drive the double tap and the long press. The tests then read back the title text, the X scale of
 * the image matrix, the latest toast and the saved file. Every helper builds its gestures from
 * SystemClock uptime, so the timing between events is what the view measures.
 */
package com.tq.shequ.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.PhotoViewSingleActivity;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.UrlUtils;
import com.tq.stub.server.Models;
import com.tq.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The picture gallery and the single-picture viewer, on pictures the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest extends MessagesTestBase {

  /**
   * Index 1 is the gallery's starting picture, which makes the first title "2/3". Index 2 is the
   * one that is zoomed and saved.
   */
  private static final String[] PATHS = {"/static/topic/t1-1.jpg", "/static/carpool/cf2.jpg", "/static/carpool/cf4-1.jpg"};

  /**
   * Every event lands at (100, 100). Later events must carry the same downTime as their
   * ACTION_DOWN to count as one gesture.
   */
  private static void touch(View v, int action, long downTime, long time) {
    v.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 100, 100, 0));
  }

  /**
   * getValues fills the nine matrix entries in row order, and MSCALE_X picks the horizontal scale.
   * Under a uniform zoom that single value stands for the zoom level.
   */
  private static float scale(ImageView v) {
    float[] values = new float[9];
    v.getImageMatrix().getValues(values);
    return values[Matrix.MSCALE_X];
  }

  /** A finger held on the picture until the long press fires, then the menu's "save". */
  private static String longPressAndSave(View picture) {
    // The down event uses t for both its downTime and its eventTime. Idling the main looper for
    // one second of clock time lets the posted long-press callback run while the finger is still
    // down.
    long t = SystemClock.uptimeMillis();
    touch(picture, MotionEvent.ACTION_DOWN, t, t);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    touch(picture, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis());
    // The long press must have shown the menu dialog, or this lookup throws and fails the test.
    ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
    // The toast text is returned so callers can tell a first save from a repeated one.
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void galleryShowsThePositionZoomsAndSavesAPictureOnce() throws Exception {
    // The Image list keeps the order of PATHS, so pager position i shows PATHS[i].
    ArrayList<Image> pictures = new ArrayList<>();
    for (String p : PATHS) {
      pictures.add(new Image(Models.image(server.store(), p)));
    }
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    // start only records an intent on the parent. The next line builds the gallery from exactly
    // that intent.
    PhotoViewActivity.start(parent, pictures, PATHS[1]);
    ActivityController<PhotoViewActivity> shown = Robolectric.buildActivity(PhotoViewActivity.class, started(parent)).setup();
    PhotoViewActivity gallery = shown.get();
    TextView title = (TextView) gallery.findViewById(R.id.action_title);
    // The title is the 1-based position over the count: position 1 of 3 reads "2/3".
    assertEquals("2/3", title.getText().toString());

    ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
    pager.setCurrentItem(2);
    assertEquals("3/3", title.getText().toString());
    // This is a full lifecycle round trip; the position must survive the stop and restart.
    shown.pause().stop().restart().start().resume(); // away and back: still the third picture
    assertEquals("3/3", title.getText().toString());
    ImageView page = (ImageView) pager.findViewWithTag(PATHS[2]);
    waitFor(() -> page.getScaleType() == ImageView.ScaleType.MATRIX); // loaded, zoomable
    float before = scale(page);
    // Two 50 ms taps with their downs 150 ms apart count as a double tap. One double tap is
    // expected to multiply the scale by 1.75.
    long t = SystemClock.uptimeMillis(); // a double tap
    touch(page, MotionEvent.ACTION_DOWN, t, t);
    touch(page, MotionEvent.ACTION_UP, t, t + 50);
    touch(page, MotionEvent.ACTION_DOWN, t + 150, t + 150);
    touch(page, MotionEvent.ACTION_UP, t + 150, t + 200);
    assertEquals(before * 1.75f, scale(page), 0.01f);

    assertEquals(gallery.getString(R.string.photo_save_success), longPressAndSave(page));
    // The file name is the MD5 of the resolved absolute URL plus ".png", in the public "ihome"
    // directory. The test rebuilds the same name to find the file.
    File saved = new File(Environment.getExternalStoragePublicDirectory("ihome"),
        Md5Utils.md5(UrlUtils.resolveUrl(PATHS[2])) + ".png");
    assertTrue(saved.length() > 0);
    // Saving the same picture again reports that the file exists instead of the success text.
    assertEquals(gallery.getString(R.string.photo_save_file_exists), longPressAndSave(page));
  }

  @Test
  public void singlePictureLoadsSavesAndGoesBackButAnEmptyPathOpensNothing() throws Exception {
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    // An empty path starts nothing, so no intent is recorded.
    PhotoViewSingleActivity.start(parent, "");
    assertNull(started(parent));

    PhotoViewSingleActivity.start(parent, "/static/avatar/u1.png");
    PhotoViewSingleActivity single = Robolectric.buildActivity(PhotoViewSingleActivity.class, started(parent)).setup().get();
    ImageView photo = (ImageView) single.findViewById(R.id.photo);
    waitFor(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX);
    // The served avatar is 120 pixels wide, so this proves the real file was decoded.
    assertEquals(120, photo.getDrawable().getIntrinsicWidth());
    assertEquals(single.getString(R.string.photo_save_success), longPressAndSave(photo));
    single.findViewById(R.id.action_back).performClick();
    assertTrue(single.isFinishing());
  }
}
