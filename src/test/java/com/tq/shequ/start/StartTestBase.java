package com.tq.shequ.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.ShequApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start's tests: small helpers to drive the app's screens. */
abstract class StartTestBase extends AppTestBase {

  static ShequApplication app() {
    return (ShequApplication) RuntimeEnvironment.getApplication();
  }

  /** The activity the app started last and not yet looked at, or null. */
  static Intent started() {
    return shadowOf(app()).getNextStartedActivity();
  }

  static String startedClass() {
    Intent next = started();
    return next == null ? null : next.getComponent().getClassName();
  }

  /** Creates, starts and resumes the screen the intent names. */
  static <T extends Activity> T open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Lets the app's clock run on (timers, delays). */
  static void later(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Taps the view showing the text (or its nearest ancestor that takes clicks) on the screen. */
  static void tapText(Activity screen, String text) {
    later(20); // a frame: lists lay out their rows
    View v = find(screen.getWindow().getDecorView(), text);
    while (v != null && !v.hasOnClickListeners()) {
      v = v.getParent() instanceof View ? (View) v.getParent() : null;
    }
    if (v == null) {
      throw new AssertionError("nothing to tap shows " + text);
    }
    v.performClick();
  }

  /** The shown TextView with this text, or null. */
  static TextView find(View v, String text) {
    if (!v.isShown()) {
      return null;
    }
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
      return (TextView) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      TextView found = find(((ViewGroup) v).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  static void offline() {
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  /** A finger pulling the view down from its top, as a pull-to-refresh. */
  static void pullDown(View v) {
    long t = 0;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    for (int y = 40; y <= 1000; y += 40) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 1000, 0));
  }
}
