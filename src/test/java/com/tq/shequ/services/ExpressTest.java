/*
 * Tests my parcels, one parcel's pickup QR code and two failures against the stub server. Each
 * test except the logged-out one selects garden g1 and user u1 first. The QR test reads the pixels
 * the screen drew and decodes them with ZXing's QRCodeReader, so it checks the code itself and not
 * just the text beside it. The logged-out test logs out and then expects the login-expired dialog
 * as soon as the list opens.
 */
package com.tq.shequ.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.MyExpressActivity;
import com.tq.shequ.activity.OpenExpressActivity;
import com.tq.ui.widget.refreshable.RefreshableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J42-J44: my parcels and one parcel with its pickup QR code. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest extends AppTestBase {

  /**
   * Reads a TextView's text by id straight from the activity.
   */
  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void myParcelsListAndARowOpensItsParcel() throws Exception {
    useGarden("g1");
    loginAs("u1");
    MyExpressActivity a = Robolectric.buildActivity(MyExpressActivity.class).setup().get();
    ListView list = ((RefreshableListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    waitFor(() -> list.getAdapter().getCount() == 21); // a page of 20 of u1's 23 parcels, and the footer
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("顺丰速运", ((TextView) row.findViewById(R.id.express_name)).getText().toString());
    assertEquals("SF1000000001", ((TextView) row.findViewById(R.id.express_no)).getText().toString());

    // Tapping a row opens that parcel's screen with its id as extra_express_id; row 0 is e1.
    row.performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(OpenExpressActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("e1", next.getStringExtra("extra_express_id"));
  }

  @Test
  public void aParcelShowsAQrCodeThatDecodesToItsPickupCode() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    // launch builds the parcel screen's intent on a plain parent activity, which the test then
    // builds from.
    OpenExpressActivity.launch(home, "e3");
    OpenExpressActivity a =
        Robolectric.buildActivity(OpenExpressActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    ImageView qr = (ImageView) a.findViewById(R.id.qr_code_image);
    // The QR image is set only once the parcel has loaded, so a drawable marks the load as
    // handled.
    waitFor(() -> qr.getDrawable() != null);
    assertEquals("北门快递柜", text(a, R.id.address));
    assertEquals("快递单号：ZT3000000003", text(a, R.id.qr_code_text));

    Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
    // getPixels fills the array row by row with ARGB ints, the layout RGBLuminanceSource expects.
    int[] pixels = new int[b.getWidth() * b.getHeight()];
    b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    BinaryBitmap image =
        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
    // HybridBinarizer turns the luminance into black and white; decode throws if it finds no code,
    // which fails the test.
    assertEquals("662018", new QRCodeReader().decode(image).getText());
  }

  @Test
  public void anotherUsersParcelShowsTheServersRefusal() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    OpenExpressActivity.launch(home, "e24"); // u2's parcel
    OpenExpressActivity a =
        Robolectric.buildActivity(OpenExpressActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    // The server refuses another user's parcel, and its message is shown in the error panel.
    waitFor(() -> a.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    assertEquals("无权操作", text(a, R.id.error_text));
  }

  @Test
  public void myParcelsWhenLoggedOutAskToLogIn() throws Exception {
    // The session is cleared before the list opens, so its first request meets no login.
    UserSession.logout();
    Robolectric.buildActivity(MyExpressActivity.class).setup().get();
    Dialog d = ShadowDialog.getLatestDialog();
    assertEquals("登录已过期，请重新登录", ((TextView) d.findViewById(R.id.tq_dialog_msg)).getText().toString());
  }
}
