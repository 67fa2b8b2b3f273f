package com.tq.shequ.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.activity.user.FindPassword;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.activity.user.Register;
import com.tq.stub.server.Store;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: a fresh state and a few ways to drive the screens. */
abstract class AccountTestSupport extends AppTestBase {

  /** Garden g1 chosen (AppTestBase gives a logged-out app on a connected network). */
  @Before
  public void gardenChosen() throws Exception {
    useGarden("g1");
  }

  static <T extends Activity> T open(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** The activity the screen started last, opened from that intent. */
  static <T extends Activity> T follow(Activity from, Class<T> cls) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(cls.getName(), next.getComponent().getClassName());
    return open(cls, next);
  }

  static void type(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  static void tap(Activity a, int id) {
    assertTrue(a.findViewById(id).performClick());
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static void waitForToast(String text) {
    waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  static String str(int res) {
    return RuntimeEnvironment.getApplication().getString(res);
  }

  static JSONObject user(String id) {
    synchronized (server.store()) {
      return server.store().user(id);
    }
  }

  /** The address the server holds for the user in the garden, or null. */
  static String houseAddr(String userId, String gardenId) {
    synchronized (server.store()) {
      for (JSONObject h : server.store().findAll("houseAddrs", "userId", userId)) {
        if (gardenId.equals(Store.str(h, "gardenId"))) {
          return Store.str(h, "houseAddr");
        }
      }
      return null;
    }
  }

  /** A GSM SMS-DELIVER PDU (UCS-2 body) as the radio hands it over, sent as the system's SMS broadcast. */
  static void receiveSms(String body) {
    byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    pdu.writeBytes(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, 0x69, 0x00, 0x00, 0x00, 0x08,
        0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) ud.length});
    pdu.writeBytes(ud);
    Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
    sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
    RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
    ShadowLooper.idleMainLooper();
  }

  /** The screen from a plain intent naming its class. */
  static <T extends Activity> T launch(Class<T> cls) {
    return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
  }

  /** From the login screen's "forgot password" link, the code requested for the phone. */
  static FindPassword forgotPassword(Login login, String phone) {
    tap(login, R.id.password_forget);
    FindPassword find = follow(login, FindPassword.class);
    type(find, R.id.cellphone_num, phone);
    tap(find, R.id.find_password);
    return find;
  }

  static Register registerAtStep2(String phone) {
    Login login = launch(Login.class);
    tap(login, R.id.register);
    Register register = follow(login, Register.class);
    type(register, R.id.cellphone_num, phone);
    tap(register, R.id.next_step);
    waitFor(() -> register.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
    return register;
  }

}
