/*
 * Covers the checks and failure branches behind the account jobs: input checks before login, the
 * offline path, login with a target screen, SMS codes that need the app's name and never overwrite
 * typed text, and server refusals for a wrong code, a resend too soon, an unregistered phone, an
 * expired session and a blank address. It also covers camera capture then crop for the avatar, and
 * reuse of a fresh update check. offline() drops the active network set for the test, and tests
 * call it midway so their earlier steps still run connected.
 */
package com.tq.shequ.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.SettingActivity;
import com.tq.shequ.activity.user.FindPassword;
import com.tq.shequ.activity.user.HouseAddressActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.activity.user.Register;
import com.tq.shequ.activity.user.UpdatePassword;
import com.tq.shequ.activity.user.UserDetailActivity;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestSupport {

  static void offline() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  @Test
  public void loginChecksTheInputBeforeSendingAndNeedsANetwork() {
    Login login = launch(Login.class);
    TextView password = (TextView) login.findViewById(R.id.password);
    password.onEditorAction(6); // the keyboard's Done: the only way to submit while the button is off
    // Both fields empty gives the no-data toast.
    assertEquals(str(R.string.login_no_data), ShadowToast.getTextOfLatestToast());
    // A ten-digit phone keeps the login button off, so Done is the only submit path here.
    type(login, R.id.cellphone_num, "1380000000");
    type(login, R.id.password, "123456");
    assertFalse(login.findViewById(R.id.login).isEnabled());
    password.onEditorAction(6);
    assertEquals(str(R.string.login_error_format), ShadowToast.getTextOfLatestToast());
    type(login, R.id.cellphone_num, "13800000002");
    // A five-character password gives the length toast once the phone is valid.
    type(login, R.id.password, "12345");
    password.onEditorAction(6);
    assertEquals(str(R.string.password_error_length), ShadowToast.getTextOfLatestToast());

    // The log is cleared so the check below covers only this offline attempt.
    server.clearCalls();
    offline();
    type(login, R.id.password, "123456");
    tap(login, R.id.login);
    assertEquals(str(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
    // Idling gives any request a chance to be sent before the call log is checked.
    ShadowLooper.idleMainLooper();
    assertFalse(server.calls().contains("/login"));
  }

  @Test
  public void loginForATargetOpensItAndCloses() {
    SettingActivity settings = open(SettingActivity.class, null);
    // openWithTarget starts Login with UserDetailActivity as its target; after the login succeeds,
    // Login starts that screen, finishes and shows the success toast.
    Login.openWithTarget(settings, UserDetailActivity.class);
    Login login = follow(settings, Login.class);
    type(login, R.id.cellphone_num, "13800000002");
    type(login, R.id.password, "123456");
    tap(login, R.id.login);
    waitFor(login::isFinishing);
    assertEquals(UserDetailActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aWrongSmsCodeIsRefusedAndAnSmsNeverOverwritesTypedText() {
    String phone = "13700000005";
    Register register = registerAtStep2(phone);
    String code = server.store().lastSmsCode(phone);
    receiveSms("您的验证码是" + code); // no app name: not ours
    assertEquals("", text(register, R.id.authentication_code));
    // The wrong code must differ from the real one, so 111111 is used when the server's code
    // happens to be 000000.
    String wrong = code.equals("000000") ? "111111" : "000000";
    type(register, R.id.authentication_code, wrong);
    // A valid SMS arriving after the user typed leaves the typed text in place.
    receiveSms("【" + str(R.string.app_name) + "】您的验证码是" + code);
    assertEquals(wrong, text(register, R.id.authentication_code));

    type(register, R.id.password1, "secret1");
    type(register, R.id.password2, "secret1");
    tap(register, R.id.register);
    // The server refuses the wrong code; the user stays logged out and the screen stays open.
    waitForToast("验证码错误或已过期");
    assertFalse(UserSession.isLoggedIn());
    assertFalse(register.isFinishing());
  }

  @Test
  public void resendTooSoonIsRefusedByTheServerAndTheButtonComesBack() {
    Register register = registerAtStep2("13700000006");
    View resend = register.findViewById(R.id.count_down);
    ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS); // the screen's clock; the server's 60 s have not passed
    assertTrue(resend.isEnabled());
    tap(register, R.id.count_down);
    // The button turns off on the tap and is enabled again only after the server's refusal is
    // handled.
    assertFalse(resend.isEnabled());
    waitForToast("操作过于频繁，请稍后再试");
    assertTrue(resend.isEnabled());

    // On step 2 the back key only shows a toast; the action-bar back returns to step 1.
    register.onBackPressed();
    assertEquals(str(R.string.register_back_pressed), ShadowToast.getTextOfLatestToast());
    assertFalse(register.isFinishing());
    tap(register, R.id.action_back);
    assertEquals(View.VISIBLE, register.findViewById(R.id.step_1).getVisibility());
  }

  @Test
  public void forgotPasswordForAnUnregisteredPhoneStaysAtStepOne() {
    SettingActivity settings = open(SettingActivity.class, null);
    tap(settings, R.id.update_password);
    Login login = follow(settings, Login.class);
    // The phone is not in the seed, so the server refuses it and the screen stays at step 1.
    FindPassword find = forgotPassword(login, "13999999999");
    waitForToast("该手机号未注册");
    assertEquals(View.VISIBLE, find.findViewById(R.id.step_1).getVisibility());
    find.onBackPressed();
    // The find-password screen's back toast differs from the register screen's.
    assertEquals(str(R.string.do_back_pressed), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anExpiredSessionEndsTheLoginWhenChangingThePassword() throws Exception {
    loginAs("u6");
    UpdatePassword update = launch(UpdatePassword.class);
    synchronized (server.store()) {
      server.store().dropSessions("u6"); // e.g. the password was reset on another phone
    }
    type(update, R.id.password, "123456");
    type(update, R.id.password1, "abcdef");
    type(update, R.id.password2, "abcdef");
    tap(update, R.id.action_right);
    // The server refuses the stale session; the app logs out and the stored password is unchanged.
    waitForToast("登录已过期，请重新登录");
    assertFalse(UserSession.isLoggedIn());
    assertEquals("123456", Store.str(user("u6"), "password"));
  }

  @Test
  public void avatarFromTheCameraIsCroppedThenUploaded() throws Exception {
    loginAs("u6");
    UserDetailActivity detail = launch(UserDetailActivity.class);
    assertFalse(detail.findViewById(R.id.user_image).hasOnClickListeners()); // no avatar yet
    tap(detail, R.id.header_item);
    ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
    Intent capture = shadowOf(detail).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // The capture intent names the output Uri; a RESULT_OK with null data then makes the screen
    // start a crop on that same Uri, 320 wide.
    Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
    Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    assertEquals(photo, crop.getData());
    assertEquals(320, crop.getIntExtra("outputX", 0));
    shadowOf(detail).receiveResult(crop, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
    waitFor(() -> UserSession.getUserHead() != null);
    assertEquals(Store.str(user("u6"), "logo"), UserSession.getUserHead());
    // Once uploaded, the avatar gets a click listener, which opens the large view in the profile
    // test.
    assertTrue(detail.findViewById(R.id.user_image).hasOnClickListeners());
  }

  @Test
  public void anEmptyHouseAddressIsRefusedByTheServer() throws Exception {
    loginAs("u1");
    HouseAddressActivity house = launch(HouseAddressActivity.class);
    ListView list = (ListView) ((RefreshableListView) house.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    // The seed gives this user three addresses, the first being the g3 one checked at the end.
    waitFor(() -> list.getAdapter().getCount() == 3);
    list.getAdapter().getView(0, null, list).findViewById(R.id.house_edit).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("7幢1单元502", ((TextView) dialog.findViewById(R.id.dialog_house_address)).getText().toString());
    ((TextView) dialog.findViewById(R.id.dialog_house_address)).setText("   ");
    // A blank address is sent and refused by the server with a toast; the store keeps the old
    // text.
    dialog.findViewById(R.id.tq_dialog_ok).performClick();
    waitForToast("参数错误");
    assertEquals("7幢1单元502", houseAddr("u1", "g3"));
  }

  @Test
  public void aFreshUpdateResultIsReusedAndAnOfflineCheckSaysSo() {
    SettingActivity settings = open(SettingActivity.class, null);
    tap(settings, R.id.check_update);
    // A left drawable on the version label marks that the check found an update and its reply was
    // handled.
    waitFor(() -> settings.findViewById(R.id.version) != null
        && ((TextView) settings.findViewById(R.id.version)).getCompoundDrawables()[0] != null);
    ShadowDialog.getLatestDialog().dismiss();
    server.clearCalls();
    tap(settings, R.id.check_update);
    // A second check on the same screen shows the dialog again with no server call, reusing the
    // result it already has.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(Collections.emptyList(), server.calls());

    SettingActivity other = open(SettingActivity.class, null);
    offline();
    tap(other, R.id.check_update);
    // On a new settings screen with no network, the check shows the network toast.
    assertEquals(str(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
  }
}
