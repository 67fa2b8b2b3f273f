package com.tq.shequ.suggestions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;


import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** What the suggestion and report tests share: a fresh state, list rows, and the picture chooser and camera. */
abstract class SuggestionsTestSupport extends AppTestBase {

  @Before
  public void gardenChosen() throws Exception {
    useGarden("g1");
  }

  /** The rows of a list screen's pull_refresh_list, as the list shows them (header/footer rows left out). */
  static ListView list(Activity a) {
    return (ListView) ((com.tq.ui.widget.refreshable.RefreshableListView) a.findViewById(R.id.pull_refresh_list))
        .getRefreshableView();
  }

  /** Row i of the list, bound by its adapter. */
  static View row(Activity a, int i) {
    ListView lv = list(a);
    return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
  }

  /** Scrolls the list to its end as the user does, lets a frame pass (the list then asks for the next page), and counts the rows. */
  static int scrolledRows(Activity a) {
    ListView lv = list(a);
    lv.setSelection(lv.getCount() - 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    return rows(a);
  }

  static int rows(Activity a) {
    ListView lv = list(a);
    return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
  }

  /** How often the app called the path since the last server.clearCalls(). */
  static int calls(String path) {
    return java.util.Collections.frequency(server.calls(), path);
  }

  /** Waits until the screen the app opens last is c, and takes its intent. */
  static Intent waitForStart(Activity a, Class<?> c) {
    waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
        && c.getName().equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
    return shadowOf(a).getNextStartedActivity();
  }

  /** Taps image_add and then camera or gallery in the dialog that opens. */
  static void chooseFrom(Activity a, int cameraOrGallery) {
    a.findViewById(R.id.image_add).performClick();
    ShadowDialog.getLatestDialog().findViewById(cameraOrGallery).performClick();
  }

  /** Answers the gallery (ChooseImageActivity, request 2) with the given picture paths. */
  static void galleryReturns(Activity a, String... paths) {
    Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
    Intent data = new Intent().putStringArrayListExtra("result_datas", new ArrayList<>(java.util.Arrays.asList(paths)));
    shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
  }

  /** Plays the camera: writes a picture to the file the capture intent names, then answers OK. */
  static void cameraTakes(Activity a) throws Exception {
    Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
    Uri out = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    picture(new File(out.getPath()));
    shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
  }
}
