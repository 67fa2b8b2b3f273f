package com.tq.shequ.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.tq.shequ.AppTestBase;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The message area's tests: the main screen on the message tab, list rows, badges, the push service. */
abstract class MessagesTestBase extends AppTestBase {

  static ShequApplication app() {
    return ShequApplication.getInstance();
  }

  /** The main screen as the unread-count notifications open it: the message tab, on a list (0: none named). */
  static ShequMainActivity messageTab(int currentId) {
    Intent intent = new Intent(app(), ShequMainActivity.class).putExtra("target", "tab_message");
    if (currentId != 0) {
      intent.putExtra("current_id", currentId);
    }
    return Robolectric.buildActivity(ShequMainActivity.class, intent).setup().get();
  }

  /** Row i of a list, as the list binds it. */
  static View row(ListView list, int i) {
    return list.getAdapter().getView(i, null, list);
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The badge that ButtonBadge put beside its target view, or null while it is hidden. */
  static String badge(Activity a, int targetId) {
    ViewGroup frame = (ViewGroup) a.findViewById(targetId).getParent();
    TextView badge = (TextView) frame.getChildAt(1);
    return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
  }

  static Intent started(Activity a) {
    return shadowOf(a).getNextStartedActivity();
  }

  static void online(boolean on) {
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** The push service delivering a message to the app (its MESSAGE broadcast). */
  static void push(String json) {
    Intent i = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app().getPackageName());
    app().sendBroadcast(i.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, json));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A finger dragging the view down from its top (down) or up from its bottom, as a pull-to-refresh. */
  static void pull(View v, boolean down) {
    int from = down ? 10 : 1000;
    int step = down ? 40 : -40;
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
    for (int i = 1; i <= 25; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 10, from + i * step, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, from + 25 * step, 0));
  }
}
