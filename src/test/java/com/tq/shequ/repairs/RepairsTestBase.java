package com.tq.shequ.repairs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.activity.mainten.MaintenInfoActivity;
import com.tq.stub.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The repair screens' tests: user u1 of garden g1 is logged in; screens open from the intents the app builds. */
abstract class RepairsTestBase extends AppTestBase {

  @Before
  public void logIn() throws Exception {
    useGarden("g1");
    loginAs("u1");
  }

  /** The device's network: a connected Wi-Fi, or none. */
  static void online(boolean on) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(!on ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Builds the activity that parent started last, from the intent it started it with. */
  static <T extends Activity> T next(Activity parent, Class<T> type) {
    return Robolectric.buildActivity(type, shadowOf(parent).getNextStartedActivity()).setup().get();
  }

  /** The order screen as a row of My repairs (or a notification) opens it, once the order is shown. */
  static MaintenInfoActivity openOrder(String orderNo) {
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MaintenInfoActivity.start(parent, orderNo);
    MaintenInfoActivity screen = next(parent, MaintenInfoActivity.class);
    waitFor(() -> text(screen, R.id.order_status).length() > 0);
    return screen;
  }

  /** Taps "confirm" in the app's confirm dialog (BaseActivity.showConfirmDialog). */
  static void confirm() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.tq_dialog_cancel).performClick();
  }

  static String dialogMessage() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_msg)).getText().toString();
  }

  static String text(Activity a, int id) {
    return text(a.getWindow().getDecorView(), id);
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /** A finger pulls the view down far and lets go (a pull-to-refresh gesture). */
  static void pullDown(View v) {
    long t = SystemClock.uptimeMillis();
    float[] ys = {5, 60, 900, 900};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < ys.length; i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
    }
  }

  /** The server's record of a repair order. */
  static JSONObject serverOrder(String orderNo) {
    synchronized (server.store()) {
      return server.store().find("maintenOrders", "orderNo", orderNo);
    }
  }

  static int serverStatus(String orderNo) {
    return Store.num(serverOrder(orderNo), "status", 99);
  }
}
