// The start command (test scope, not shipped): starts the app in its host. AppTestBase starts the stand-in server
// on a free loopback port and points the setting shequ.server at it; Robolectric then creates ShequApplication and
// the manifest's launcher activity, and the app goes on by itself (the main looper runs, the clock moves for the
// splash's delays, every activity the app starts is built through Robolectric). Each screen's title and visible
// texts are printed. Where the app waits for its user (the guide's pages, the garden chooser on a fresh install),
// the launcher acts as one through the real views: it swipes the guide and taps the seed's city and garden g1.
// It stops once the main screen shows the garden's home data. Named so that `mvn test` does not run it:
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.tq.stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // created below, after AppTestBase has set shequ.server
public class StartApp extends AppTestBase {

  private ActivityController<? extends Activity> current;
  private String shown = "";

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("server " + server.baseUrl() + ", application " + app.getClass().getName());
    JSONObject garden = server.store().garden("g1");
    String gardenName = garden.getString("name");
    String cityName = server.store().find("cities", garden.getString("cityId")).getString("name");

    Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    for (int step = 0; step < 3000; step++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // timers: the splash waits 1 s
      Thread.sleep(5); // replies arrive on the HTTP threads
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null) {
        screen = open(next);
        continue;
      }
      print(screen);
      String name = screen.getClass().getSimpleName(); // by name: the launcher holds no app class
      if (name.equals("ShequMainActivity") && app.getClass().getMethod("getFirstPageData").invoke(app) != null
          && gardenName.equals(app.getClass().getMethod("getGardenCity").invoke(app))) {
        System.out.println("reached the main screen with the home data of " + gardenName);
        System.out.println("server calls: " + server.calls());
        return;
      }
      View root = screen.getWindow().getDecorView();
      if (name.equals("GuideActivity")) { // swipe to the last page, then tap its button
        ViewPager pager = (ViewPager) find(root, v -> v instanceof ViewPager);
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
          System.out.println("swipe to page " + (pager.getCurrentItem() + 2));
          pager.setCurrentItem(pager.getCurrentItem() + 1, false); // no animation: the host draws no frames
        } else {
          tap(find(root, v -> v instanceof Button && v.hasOnClickListeners()));
        }
      } else if (name.equals("ChooseGardenActivity")) { // the garden if listed, else its city
        View row = find(root, v -> hasText(v, gardenName) && clicker(v) != null);
        tap(clicker(row != null ? row : find(root, v -> hasText(v, cityName) && clicker(v) != null)));
      }
    }
    throw new AssertionError("the main screen with home data was not reached; last screen " + screen);
  }

  /** Builds and resumes the activity an intent names; the one it covers stops, and goes if it finished. */
  private Activity open(Intent intent) throws Exception {
    System.out.println("start " + intent.getComponent().getClassName());
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    if (current != null) {
      current.pause();
    }
    ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
    if (current != null) {
      current.stop();
      if (current.get().isFinishing()) {
        current.destroy();
      }
    }
    current = next;
    shown = "";
    return next.get();
  }

  /** Prints the screen's title and visible texts when they changed. */
  private void print(Activity screen) {
    List<String> texts = new ArrayList<>();
    collect(screen.getWindow().getDecorView(), texts);
    String now = "[" + screen.getClass().getSimpleName() + "] title \"" + screen.getTitle() + "\": " + texts;
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      List<String> dialogTexts = new ArrayList<>();
      collect(dialog.getWindow().getDecorView(), dialogTexts);
      now += " and a dialog: " + dialogTexts;
    }
    if (!now.equals(shown)) {
      shown = now;
      System.out.println(now);
    }
  }

  /** On screen: shown, and not wholly outside the window (e.g. a pager's neighbouring page). */
  private static boolean onScreen(View v) {
    return v.isShown() && v.getGlobalVisibleRect(new Rect());
  }

  private static void collect(View v, List<String> out) {
    if (v instanceof TextView && onScreen(v) && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup && v.isShown()) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collect(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  /** The first view on screen, in tree order, that matches; null if none. */
  private static View find(View v, Predicate<View> match) {
    if (onScreen(v) && match.test(v)) {
      return v;
    }
    if (v instanceof ViewGroup && v.isShown()) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static boolean hasText(View v, String text) {
    return v instanceof TextView && text.equals(((TextView) v).getText().toString());
  }

  /** The view itself or its nearest ancestor that answers a click, as a tap on it would reach; null if none. */
  private static View clicker(View v) {
    for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
      if (p.hasOnClickListeners()) {
        return p;
      }
    }
    return null;
  }

  private static void tap(View v) {
    if (v != null) {
      List<String> texts = new ArrayList<>();
      collect(v, texts);
      System.out.println("tap " + texts);
      v.performClick();
    }
  }
}
