/*
 * Drives the garden chooser under Robolectric. Each test opens the chooser the way a launching
 * screen would and waits for the city list from the server. It then checks the title, the taps,
 * the current garden on the application and the next screen started. The lists fill in
 * asynchronously, so every check on their contents goes through shows, which advances the clock a
 * little before searching the window's views for a text.
 */
package com.tq.shequ.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tq.shequ.R;
import com.tq.shequ.activity.ChooseGardenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a city, then a garden. */
@RunWith(RobolectricTestRunner.class)
public class GardenChooserTest extends StartTestBase {

  /** The chooser as the splash, the guide or the home title opens it: type 1, switch the garden. */
  private static ChooseGardenActivity chooser() {
    // ChooseGardenActivity.start needs a launching activity, so a bare one is built here. The
    // intent that start fires is read back with started() and used to open the chooser itself.
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    ChooseGardenActivity.start(parent, 1, 0);
    return open(ChooseGardenActivity.class, started());
  }

  private static boolean shows(Activity screen, String text) {
    // Advancing 20 ms lets posted callbacks that fill the list run before the view tree is
    // searched. That lets waitFor poll this method repeatedly.
    later(20);
    return find(screen.getWindow().getDecorView(), text) != null;
  }

  @Test
  public void cityThenGardenSetsTheGardenAndOpensTheMainScreen() {
    ChooseGardenActivity c = chooser();
    waitFor(() -> shows(c, "宁波"));
    assertEquals(c.getString(R.string.choose_city), text(c, R.id.action_title));
    tapText(c, "杭州");
    waitFor(() -> shows(c, "翠苑二区"));
    assertEquals("杭州", text(c, R.id.action_title));
    assertTrue(shows(c, "西湖区文三路1号")); // 翠苑一区's address

    tapText(c, "翠苑二区");
    assertEquals("g2", app().getGardenId());
    Intent main = started();
    assertEquals("com.tq.shequ.ShequMainActivity", main.getComponent().getClassName());
    assertEquals("tab_main", main.getStringExtra("target"));
    assertTrue(c.isFinishing());
  }

  @Test
  public void backGoesToTheCitiesAndCancelIsOfferedOnlyWithAGarden() throws Exception {
    ChooseGardenActivity c = chooser();
    // Cancel stays invisible while no garden has been chosen. The second half of this test sets g1
    // and then uses cancel to leave the chooser with that garden kept.
    assertEquals(View.INVISIBLE, c.findViewById(R.id.action_cancel).getVisibility());
    waitFor(() -> shows(c, "宁波"));
    tapText(c, "宁波");
    waitFor(() -> shows(c, "江东小区"));
    c.findViewById(R.id.action_back).performClick();
    assertTrue(shows(c, "杭州"));
    assertEquals(View.INVISIBLE, c.findViewById(R.id.action_back).getVisibility());

    useGarden("g1");
    int calls = server.calls().size();
    ChooseGardenActivity again = chooser();
    assertTrue(shows(again, "杭州"));
    // Only the calls made since reopening are inspected, so the /cityList request of the first
    // chooser does not count here.
    assertFalse(server.calls().subList(calls, server.calls().size()).contains("/cityList")); // kept
    again.findViewById(R.id.action_cancel).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    assertTrue(again.isFinishing());
    assertEquals("g1", app().getGardenId());
  }

  @Test
  public void offlineShowsTheNetworkError() {
    offline();
    ChooseGardenActivity c = chooser();
    assertEquals(View.VISIBLE, c.findViewById(R.id.error_layout).getVisibility());
    assertEquals(c.getString(R.string.errcode_network_unavailable), text(c, R.id.error_text));
  }
}
