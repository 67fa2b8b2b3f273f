/*
 * Drives the account screens end to end through Robolectric against the stub server, one test per
 * user job: logging in, registering with an SMS code, recovering and changing a password, editing
 * the profile and avatar, logging out, managing house addresses and checking for updates. Each
 * test builds an activity from the intent the previous screen started, types into fields and taps
 * views. It then runs the main looper with waitFor or waitForToast until the server's reply is
 * handled, and asserts on the UI, UserSession and the server's store. The inherited @Before
 * methods reset the store, network and app singletons and choose garden g1, so each test starts
 * from the seed. Store access is synchronized on the store because the server answers on other
 * threads.
 */
package com.tq.shequ.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.PhotoViewSingleActivity;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.ChooseGardenActivity;
import com.tq.shequ.activity.SettingActivity;
import com.tq.shequ.activity.business.MyOrderListActivity;
import com.tq.shequ.activity.user.FindPassword;
import com.tq.shequ.activity.user.HouseAddressActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.activity.user.Register;
import com.tq.shequ.activity.user.UpdatePassword;
import com.tq.shequ.activity.user.UserDetailActivity;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the account issue, each from the screen's own intent on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestSupport {

  @Test
  public void logInThenGoWhereSentAndSync() throws Exception {
    SettingActivity settings = open(SettingActivity.class, null);
    // openMessageTab starts Login from settings; the assertions further down show that its intent
    // carries the message tab and id 1, which Login hands on to the main screen after a successful
    // login.
    Login.openMessageTab(settings, 1);
    Login login = follow(settings, Login.class);
    type(login, R.id.cellphone_num, "13800000002");
    type(login, R.id.password, "wrong1");
    tap(login, R.id.login);
    // A wrong password is refused by the server, so the session stays logged out and the screen
    // stays open for a second try.
    waitForToast("用户名或密码错误");
    assertFalse(UserSession.isLoggedIn());

    // Clearing the call log here makes the final sync check see only the calls made after the
    // successful login.
    server.clearCalls();
    type(login, R.id.password, "123456");
    tap(login, R.id.login);
    // The reply is handled on the main looper after a request thread answers; peeking leaves the
    // started intent queued, so getNextStartedActivity below still returns it.
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    assertEquals("u2", UserSession.getUserId());
    Intent main = shadowOf(login).getNextStartedActivity();
    assertEquals(ShequMainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("tab_message", main.getStringExtra("target"));
    assertEquals(1, main.getIntExtra("current_id", 0));
    // Opening the main screen from that intent is what sends the sync calls; containsAll ignores
    // their order and any other calls made alongside.
    open(ShequMainActivity.class, main);
    waitFor(() -> server.calls().containsAll(
        Arrays.asList("/houseAddrList", "/noteReplayCount", "/gardenInfo", "/shoppingCartList")));
  }

  @Test
  public void requestSmsCodeAndCountDown() {
    Login login = launch(Login.class);
    tap(login, R.id.register);
    Register register = follow(login, Register.class);
    type(register, R.id.cellphone_num, "13800000001");
    tap(register, R.id.next_step);
    // A phone already in the seed is refused by the server, so the screen stays at step 1.
    waitForToast("该手机号已注册");
    type(register, R.id.cellphone_num, "1370000");
    tap(register, R.id.next_step);
    // A seven-digit number is checked on the device: the toast is read at once, with no wait for a
    // reply.
    assertEquals(str(R.string.login_error_format), ShadowToast.getTextOfLatestToast());

    type(register, R.id.cellphone_num, "13700000002");
    tap(register, R.id.next_step);
    waitForToast(str(R.string.msm_request_code_success));
    assertEquals(View.VISIBLE, register.findViewById(R.id.step_2).getVisibility());
    // The server keeps the code it issued for the phone; six digits is the form the SMS tests rely
    // on.
    assertTrue(server.store().lastSmsCode("13700000002").matches("\\d{6}"));
    assertFalse(register.findViewById(R.id.count_down).isEnabled());
    // Advancing the screen's clock by 10 s: the countdown label must show a remaining count in the
    // fifties, matched by formatting the string resource with the pattern 5\d as its argument.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertTrue(text(register, R.id.count_down).matches(String.format(str(R.string.msm_second_remain), "5\\d")));
    // A further 52 s, 62 s in all, is past the end of the countdown, so the button reads resend
    // and is enabled again.
    ShadowLooper.idleMainLooper(52, TimeUnit.SECONDS);
    assertEquals(str(R.string.msm_resend), text(register, R.id.count_down));
    assertTrue(register.findViewById(R.id.count_down).isEnabled());
  }

  @Test
  public void signUpWithCode() {
    String phone = "13700000003";
    Register register = registerAtStep2(phone);
    // The code is read from the server's store, as the user would read it from the SMS.
    type(register, R.id.authentication_code, server.store().lastSmsCode(phone));
    type(register, R.id.password1, "secret1");
    type(register, R.id.password2, "secret2");
    tap(register, R.id.register);
    // Mismatched passwords are refused on the device before any request is sent.
    assertEquals(str(R.string.password_error_same), ShadowToast.getTextOfLatestToast());

    type(register, R.id.password2, "secret1");
    tap(register, R.id.register);
    // The screen finishes only after the server accepts the registration, so the toast and session
    // are checked after this wait.
    waitFor(register::isFinishing);
    assertEquals(str(R.string.register_success), ShadowToast.getTextOfLatestToast());
    assertTrue(UserSession.isLoggedIn());
    assertEquals(phone, UserSession.getUserPhone());
    // The store is locked while reading because the server's threads write it; the new record must
    // hold the typed password and the same id the session holds.
    synchronized (server.store()) {
      JSONObject created = server.store().userByPhone(phone);
      assertEquals("secret1", Store.str(created, "password"));
      assertEquals(Store.str(created, "id"), UserSession.getUserId());
    }
  }

  @Test
  public void smsCodeFillsItselfIn() {
    Register register = registerAtStep2("13700000004");
    String code = server.store().lastSmsCode("13700000004");
    // An SMS carrying the app's name in brackets fills the code field; receiveSms builds the PDU,
    // broadcasts it and idles the looper, so the field can be read at once.
    receiveSms("【" + str(R.string.app_name) + "】您的验证码是" + code + "，10分钟内有效。");
    assertEquals(code, text(register, R.id.authentication_code));

    Login login = launch(Login.class);
    FindPassword find = forgotPassword(login, "13800000003");
    // The find-password screen is waited on until step 2 is visible before the SMS arrives.
    waitFor(() -> find.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
    // The field takes the digits from the message text, not the server's code, so any six digits
    // after the app's name fill it in.
    receiveSms("【" + str(R.string.app_name) + "】验证码 654321，用于找回密码。");
    assertEquals("654321", text(find, R.id.authentication_code));
  }

  @Test
  public void forgotPasswordThenLogInWithTheNewOne() {
    Login login = launch(Login.class);
    FindPassword find = forgotPassword(login, "13800000004");
    waitForToast(str(R.string.msm_request_code_success));
    type(find, R.id.authentication_code, server.store().lastSmsCode("13800000004"));
    type(find, R.id.password1, "newpass4");
    type(find, R.id.password2, "newpass4");
    tap(find, R.id.confirm);
    waitFor(find::isFinishing);
    assertEquals(str(R.string.update_password_success), ShadowToast.getTextOfLatestToast());

    // The login screen is still open behind the finished find-password screen; the old password is
    // now refused and the new one accepted.
    type(login, R.id.cellphone_num, "13800000004");
    type(login, R.id.password, "123456");
    tap(login, R.id.login);
    waitForToast("用户名或密码错误");
    type(login, R.id.password, "newpass4");
    tap(login, R.id.login);
    waitFor(login::isFinishing);
    assertEquals("u4", UserSession.getUserId());
  }

  @Test
  public void changePasswordFromSettings() throws Exception {
    // loginAs opens the session on the server directly and stores it in UserSession, skipping the
    // login screen.
    loginAs("u5");
    SettingActivity settings = open(SettingActivity.class, null);
    tap(settings, R.id.update_password);
    UpdatePassword update = follow(settings, UpdatePassword.class);
    type(update, R.id.password, "999999");
    type(update, R.id.password1, "abcdef");
    type(update, R.id.password2, "abcdeg");
    tap(update, R.id.action_right);
    // A mismatch of the two new passwords is refused on the device, before the old one is checked
    // by the server.
    assertEquals(str(R.string.password_error_same), ShadowToast.getTextOfLatestToast());
    type(update, R.id.password2, "abcdef");
    tap(update, R.id.action_right);
    // The old password is checked by the server, which refuses it with a toast while the screen
    // stays open.
    waitForToast("原密码错误");

    type(update, R.id.password, "123456");
    tap(update, R.id.action_right);
    waitFor(update::isFinishing);
    assertEquals(str(R.string.update_password_success), ShadowToast.getTextOfLatestToast());
    // The store must hold the new password once the screen has finished.
    assertEquals("abcdef", Store.str(user("u5"), "password"));
  }

  @Test
  public void profileNickAndAvatar() throws Exception {
    loginAs("u4");
    UserDetailActivity detail = launch(UserDetailActivity.class);
    assertEquals("赵六", text(detail, R.id.nick));
    // The phone is shown through a format string with its last four digits only.
    assertEquals(String.format(str(R.string.format_user_phone), "0004"), text(detail, R.id.phone));
    assertEquals("翠苑一区", text(detail, R.id.garden_name));

    // Clearing the log here makes the frequency count below cover only the nick edits.
    server.clearCalls();
    tap(detail, R.id.nick_item);
    Dialog nick = ShadowDialog.getLatestDialog();
    ((TextView) nick.findViewById(R.id.dialog_edit_text)).setText("  ");
    // A blank nick is confirmed first; the count below shows it sent no request.
    nick.findViewById(R.id.tq_dialog_ok).performClick();
    // The dialog fetched on the first tap is used again, which relies on the screen showing the
    // same dialog each time.
    tap(detail, R.id.nick_item);
    ((TextView) nick.findViewById(R.id.dialog_edit_text)).setText("赵六六");
    nick.findViewById(R.id.tq_dialog_ok).performClick();
    waitFor(() -> "赵六六".equals(text(detail, R.id.nick)));
    assertEquals("赵六六", Store.str(user("u4"), "nickName"));
    assertEquals(1, Collections.frequency(server.calls(), "/changeUserInfo")); // the blank nick sent nothing

    tap(detail, R.id.header_item);
    ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
    // The gallery pick is started for a result and asks the picker to crop.
    Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    assertEquals("true", pick.getStringExtra("crop"));
    Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    // A 320x320 bitmap returned under data is the cropped avatar; the screen uploads it to the
    // server.
    shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    // The session's head starts at the seed's path, so a different value means the upload reply
    // was handled; it must then match the logo the store now holds.
    waitFor(() -> !"/static/avatar/u4.png".equals(UserSession.getUserHead()));
    assertEquals(Store.str(user("u4"), "logo"), UserSession.getUserHead());

    // Tapping the avatar opens the single-photo screen with the head's URL, which the test then
    // opens to check it builds.
    tap(detail, R.id.user_image);
    Intent large = shadowOf(detail).getNextStartedActivity();
    assertEquals(UserSession.getUserHead(), large.getStringExtra("picture"));
    open(PhotoViewSingleActivity.class, large);
  }

  @Test
  public void logOutThenLoginPromptAndTokenExpired() throws Exception {
    loginAs("u2");
    launch(MyOrderListActivity.class);
    waitFor(() -> UserSession.getMyOrderData().getItems().size() == 1); // u2's order, kept on the device
    UserDetailActivity detail = launch(UserDetailActivity.class);
    tap(detail, R.id.logout);
    assertFalse(UserSession.isLoggedIn());
    // Logging out must also clear the orders stored in prefs under that file and key, not only the
    // session.
    assertTrue(new PrefsListCache("glob_order_file", "glob_my_Order").getItems().isEmpty());
    // Logging out starts the main screen.
    ShequMainActivity main = follow(detail, ShequMainActivity.class);
    tap(main, R.id.tab_personal);
    // Idling lets the tab switch take effect before the name is read.
    ShadowLooper.idleMainLooper();
    assertEquals(str(R.string.login_register), text(main, R.id.user_name));

    // Opening the address screen while logged out shows the token-expired dialog instead of a
    // list.
    launch(HouseAddressActivity.class);
    Dialog expired = ShadowDialog.getLatestDialog();
    assertTrue(expired.isShowing());
    assertEquals(str(R.string.token_expired),
        ((TextView) expired.findViewById(R.id.tq_dialog_msg)).getText().toString());
  }

  @Test
  public void houseAddressesListAddEdit() throws Exception {
    loginAs("u6");
    HouseAddressActivity house = launch(HouseAddressActivity.class);
    ListView list = (ListView) ((RefreshableListView)
        house.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    // The seed gives this user two addresses.
    waitFor(() -> list.getAdapter().getCount() == 2);

    tap(house, R.id.add);
    // The add button starts the garden chooser for a result; the test opens the chooser itself and
    // hands its result back by hand below.
    Intent choose = shadowOf(house).getNextStartedActivityForResult().intent;
    ChooseGardenActivity chooser = open(ChooseGardenActivity.class, choose);
    ListView cities = (ListView) chooser.findViewById(R.id.list_citys);
    waitFor(() -> cities.getAdapter().getCount() == 2);
    cities.getAdapter().getView(1, null, cities).findViewById(R.id.city_name).performClick(); // 宁波
    ListView gardens = (ListView) chooser.findViewById(R.id.list_gardens);
    waitFor(() -> gardens.getAdapter().getCount() == 1);
    gardens.getAdapter().getView(0, null, gardens).findViewById(R.id.garden_item).performClick();
    // The chooser's result code and intent are fed to the address screen, which then shows the
    // dialog for the new address.
    shadowOf(house).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("江东小区", ((TextView) dialog.findViewById(R.id.dialog_garden_name)).getText().toString());
    ((TextView) dialog.findViewById(R.id.dialog_house_address)).setText("3幢101");
    dialog.findViewById(R.id.tq_dialog_ok).performClick();
    waitFor(() -> list.getAdapter().getCount() == 3);
    // The new address is listed first.
    View first = list.getAdapter().getView(0, null, list);
    assertEquals("3幢101", ((TextView) first.findViewById(R.id.house_address)).getText().toString());

    // Editing the third row opens the same dialog, so the reference from the add step is reused.
    list.getAdapter().getView(2, null, list).findViewById(R.id.house_edit).performClick();
    ((TextView) dialog.findViewById(R.id.dialog_house_address)).setText("2幢1单元302");
    dialog.findViewById(R.id.tq_dialog_ok).performClick();
    waitFor(() -> "2幢1单元302".equals(((TextView) list.getAdapter().getView(2, null, list)
        .findViewById(R.id.house_address)).getText().toString()));
    // The store holds the edit under g1, which shows that the third row is this user's address in
    // g1.
    assertEquals("2幢1单元302", houseAddr("u6", "g1"));
  }

  @Test
  public void settingsVersionUpdateAndPasswordEntry() throws Exception {
    // The reference is taken outside the lock, but every change to it below is made under the
    // store's lock, as the server reads it on its own threads.
    JSONObject latest = server.store().config().getJSONObject("latestVersion");
    SettingActivity same = open(SettingActivity.class, null);
    synchronized (server.store()) {
      // With versionCode set to 1 the check reports no update.
      latest.put("versionCode", 1);
    }
    // The finally block puts 200 back even when the wait fails, so the check below finds an
    // update.
    try {
      tap(same, R.id.check_update);
      waitForToast(str(R.string.update_app_none));
    } finally {
      synchronized (server.store()) {
        latest.put("versionCode", 200);
      }
    }

    SettingActivity settings = open(SettingActivity.class, null);
    assertEquals("1.0", text(settings, R.id.version));
    // Before a check finds an update, the version label has no left drawable.
    assertEquals(null, ((TextView) settings.findViewById(R.id.version)).getCompoundDrawables()[0]);
    tap(settings, R.id.check_update);
    // The has_update pref is set once the reply is handled; the dialog and marker are checked
    // after it.
    waitFor(() -> ShequApplication.getInstance().getPrefs().getBoolean("has_update", false));
    Dialog update = ShadowDialog.getLatestDialog();
    assertTrue(update.isShowing());
    assertEquals("新版本说明", ((TextView) update.findViewById(R.id.tq_dialog_msg)).getText().toString());
    assertNotEquals(null, ((TextView) settings.findViewById(R.id.version)).getCompoundDrawables()[0]);
    // The dialog's tq_dialog_cancel button is the one that starts the view of the download URL.
    update.findViewById(R.id.tq_dialog_cancel).performClick();
    Intent download = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertTrue(download.getDataString().endsWith("/static/app-2.0.0.apk"));

    // Logged out, the password entry opens Login instead of the change screen.
    tap(settings, R.id.update_password);
    assertEquals(Login.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
  }
}
