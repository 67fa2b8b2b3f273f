/*
 * Covers the cart, order confirmation, payment, payment result, order list, order details and
 * evaluation, mostly with u1 logged in and the seed cart of three lines: ci1 (apple), ci2 (water),
 * ci3 (off-shelf durian). Helpers open the cart from the shop home, open the order screen straight
 * from cart records built out of the server's store, and fill the order form through its dialogs.
 * Tests then check the screens and the records the server keeps (payments, serve orders, cart
 * lines), read under the store's lock. Several tests change the store partway through so that the
 * server refuses the next request.
 */
package com.tq.shequ.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.activity.business.BusinessActivity;
import com.tq.shequ.activity.business.MyOrderListActivity;
import com.tq.shequ.activity.business.OrderEvaluateActivity;
import com.tq.shequ.activity.business.OrderInfoActivity;
import com.tq.shequ.activity.business.PayResutlActivity;
import com.tq.shequ.activity.business.PreOrderActivity;
import com.tq.shequ.activity.business.ShoppingCarActivity;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.view.MyRatingBar;
import com.tq.shequ.view.WheelView;
import com.tq.shequ.wxapi.WXPayEntryActivity;
import com.tq.stub.server.Models;
import com.tq.stub.server.ShopPaths;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shop jobs 7-11: cart, order confirmation, payment, payment result, my orders and evaluation. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest extends ShopTestBase {

  /** The cart screen from the shop home's cart button, once its lines (3 in the seed) came. */
  private static ShoppingCarActivity openCart() {
    BusinessActivity shop = openShop();
    tap(shop, R.id.pop_shopping_car);
    // follow opens the cart from the intent the shop started, and loaded then waits for its three
    // lines.
    return loaded(follow(shop, ShoppingCarActivity.class));
  }

  /** The cart once its own load ended (the lines may show earlier, from the app's cart sync). */
  private static ShoppingCarActivity loaded(ShoppingCarActivity cart) {
    RefreshableListView refresh = cart.findViewById(R.id.pull_refresh_list);
    waitFor(() -> rows(refresh.getRefreshableView()) == 3 && !refresh.isRefreshing());
    return cart;
  }

  /** The order screen for the user's cart lines, opened through its own start method as the cart does. */
  private static PreOrderActivity openPreOrder(String... cartIds) throws Exception {
    // Merchants are gathered in first-seen order with no duplicate merchantId, because two lines
    // from one shop must share one Merchant.
    ArrayList<Merchant> shops = new ArrayList<>();
    ArrayList<CartItem> items = new ArrayList<>();
    synchronized (server.store()) {
      Store s = server.store();
      for (String id : cartIds) {
        JSONObject line = s.find("carts", id);
        JSONObject product = s.find("products", line.getString("productId"));
        // The store's merchant record is copied through Models.putMerchant into a fresh JSONObject
        // before the Merchant is built from it.
        Merchant m = new Merchant(Models.putMerchant(new JSONObject(),
            s.find("merchants", "merchantId", product.getString("merchantId"))));
        if (shops.stream().noneMatch(x -> x.getMerchantId().equals(m.getMerchantId()))) {
          shops.add(m);
        }
        // Each CartItem is tagged with its merchant's id, which ties it to the right entry of the
        // shops list.
        items.add(new CartItem(Models.cartItem(s, line), m.getMerchantId()));
      }
    }
    // A bare Activity serves as the caller; open records it, so it is torn down after the test
    // like every other screen.
    Activity parent = open(Activity.class, null);
    PreOrderActivity.start(parent, shops, items);
    return follow(parent, PreOrderActivity.class);
  }

  /** Contact through its dialog, the first delivery window offered, the pay type, then submit. */
  private static void fillAndSubmit(PreOrderActivity pre, int payTypeId) {
    ListView lv = list(pre, R.id.listview);
    // Position 0 of the full adapter is the header holding the contact and delivery fields. When a
    // list has headers, ListView wraps its adapter in HeaderViewListAdapter, which returns the
    // header view itself, so later changes show in this same view.
    View header = lv.getAdapter().getView(0, null, lv);
    tap(header.findViewById(R.id.contact_layout));
    Dialog contact = ShadowDialog.getLatestDialog();
    ((EditText) contact.findViewById(R.id.edit_contact_address)).setText("3幢2单元101");
    ((EditText) contact.findViewById(R.id.edit_contact_name)).setText("张三");
    ((EditText) contact.findViewById(R.id.edit_contact_phone)).setText("13800000001");
    tap(contact.findViewById(R.id.confirm));
    // The dialog's confirm writes the contact name into the header.
    assertEquals("张三", text(header, R.id.contact_name));
    tap(header.findViewById(R.id.delivery_layout));
    // Confirming without turning the wheel takes the first delivery window offered.
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delivery));
    // The window is shown as a range with "~" between its two ends.
    assertTrue(text(header, R.id.delivery_time).contains("~"));
    // The pay type buttons sit in the last position of the full adapter.
    lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(payTypeId).performClick();
    tap(pre, R.id.submit_order);
  }

  private static List<JSONObject> payments() {
    synchronized (server.store()) {
      // The list is copied under the lock, so callers can read it after the lock is released while
      // server threads may still add payments.
      return new ArrayList<>(server.store().findAll("payments", "userId", "u1"));
    }
  }

  private static int status(String serveOrderId) {
    // A missing status field reads as 0 through optInt.
    return record("serveOrders", "serveOrderId", serveOrderId).optInt("status");
  }

  @Test
  public void cartSelectsEditsDeletesAndClearsInvalidItems() throws Exception {
    loginAs("u1");
    ShoppingCarActivity cart = openCart();
    ListView lv = list(cart, R.id.pull_refresh_list);
    // by shop: apple and the off-shelf durian (鲜果坊), then 2 bottles of water (便利店)
    assertEquals("鲜果坊", text(row(lv, 0), R.id.shop_name));
    // Row 1 is the off-shelf durian, marked invalid.
    assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.product_invalidate).getVisibility());
    tap(row(lv, 2).findViewById(R.id.check_product));
    // Ticking only row 2, the water, gives 48.00.
    assertTrue(text(cart, R.id.business_total).contains("48.00"));
    tap(cart, R.id.check_all);
    // Selecting all gives 29.90 + 48.00 = 77.90; the invalid durian adds nothing.
    assertTrue(text(cart, R.id.business_total).contains("77.90"));

    // action_left is tapped before the rows' delete and quantity controls are used.
    tap(cart, R.id.action_left);
    tap(row(lv, 2).findViewById(R.id.product_delete));
    waitFor(() -> rows(lv) == 2);
    // Deleting row 2 removes the water line ci2 on the server.
    assertNull(record("carts", "id", "ci2"));
    tap(cart.findViewById(R.id.clear_inval));
    waitFor(() -> rows(lv) == 1);
    assertNull(record("carts", "id", "ci3"));
    // With no invalid line left, the clear button is hidden.
    assertEquals(View.GONE, cart.findViewById(R.id.clear_inval).getVisibility());

    tap(row(lv, 0).findViewById(R.id.product_number_edit));
    Dialog picker = ShadowDialog.getLatestDialog();
    ((WheelView) picker.findViewById(R.id.wheel_view_wv)).setSeletion(2);
    tap(picker.findViewById(R.id.confirm));
    // Wheel index 2 means 3 apples: 3 × 29.90 = 89.70.
    assertTrue(text(cart, R.id.business_total).contains("89.70"));
    // The new quantity also reaches the server, so ci1 ends at 3.
    waitFor(() -> record("carts", "id", "ci1").optInt("quantity") == 3);
  }

  /** A harmless mistake: checking out with nothing ticked is refused. */
  @Test
  public void checkoutWithNothingChosenIsRefused() throws Exception {
    loginAs("u1");
    ShoppingCarActivity cart = openCart();
    tap(cart, R.id.settlement);
    // assertToast reads the latest toast without waiting, which works here because the refusal is
    // shown right away.
    assertToast(str(R.string.product_no_choose));
    // No order screen is started.
    assertNull(shadowOf(cart).getNextStartedActivity());
  }

  /** What the server refuses is told, and a refused quantity is put back. */
  @Test
  public void refusedCartChangesAreToldAndUndone() throws Exception {
    loginAs("u1");
    BusinessActivity shop = openShop();
    ListView sale = list(shop, R.id.pull_refresh_list);
    waitFor(() -> rows(sale) == 5);
    synchronized (server.store()) {
      // p2 turns sold out after the sale rows have loaded, so the row still offers its cart button
      // but the server refuses the add.
      server.store().find("products", "p2").put("status", 2);
    }
    tap(row(sale, 0).findViewById(R.id.shopping_car));
    waitForToast("商品已下架或售罄");

    tap(shop, R.id.pop_shopping_car);
    ShoppingCarActivity cart = loaded(follow(shop, ShoppingCarActivity.class));
    ListView lv = list(cart, R.id.pull_refresh_list);
    // the apple's line goes away on the server while the cart is shown
    synchronized (server.store()) {
      // ci1 is removed behind the shown cart, so the cart's quantity change hits a line the server
      // no longer has.
      server.store().table("carts").removeIf(l -> "ci1".equals(l.optString("id")));
    }
    tap(cart, R.id.action_left);
    tap(row(lv, 0).findViewById(R.id.product_number_edit));
    Dialog picker = ShadowDialog.getLatestDialog();
    ((WheelView) picker.findViewById(R.id.wheel_view_wv)).setSeletion(4);
    tap(picker.findViewById(R.id.confirm));
    waitForToast("购物车中没有该商品");
    // After the refusal the row shows the old quantity, 1, again.
    assertEquals("1", text(row(lv, 0), R.id.product_number_edit));
  }

  @Test
  public void confirmTheOrderFromTheCart() throws Exception {
    loginAs("u1");
    ShoppingCarActivity cart = openCart();
    tap(cart, R.id.check_all);
    tap(cart, R.id.settlement);
    PreOrderActivity pre = follow(cart, PreOrderActivity.class);
    ListView lv = list(pre, R.id.listview);
    // One row per shop: 鲜果坊 and 便利店.
    assertEquals(2, rows(lv));
    // 鲜果坊: 29.90 is under its 30 base price, so 5 freight; 便利店: 48.00, free
    assertTrue(text(row(lv, 0), R.id.business_freight).contains("5.00"));
    assertTrue(text(row(lv, 0), R.id.shop_total).contains("34.90"));
    assertTrue(text(row(lv, 1), R.id.business_freight).contains("0.00"));
    // 34.90 + 48.00 = 82.90 for the whole order.
    assertTrue(text(pre, R.id.order_total).contains("82.90"));

    fillAndSubmit(pre, R.id.pay_alipay);
    waitFor(() -> payments().size() == 1);
    JSONObject payment = payments().get(0);
    // The payment covers the whole total, freight included.
    assertEquals(82.9, payment.getDouble("totalFee"), 0.001);
    assertEquals(1, payment.getInt("tradeStatus"));
    // orderIds[0] is the 鲜果坊 order, which carries the 5.00 freight.
    JSONObject order = record("serveOrders", "serveOrderId", payment.getJSONArray("orderIds").getString(0));
    assertEquals("张三", order.getString("consignee"));
    assertEquals(5.0, order.getDouble("dispatchingAmount"), 0.001);
    assertNull(record("carts", "id", "ci1"));
    // The ordered apple line leaves the cart, while the invalid durian line ci3, which was not
    // ordered, stays.
    assertTrue(record("carts", "id", "ci3") != null);
  }

  /** The cart changed on the server (code 21): the order screen closes and the cart reloads. */
  @Test
  public void changedCartClosesTheOrderScreen() throws Exception {
    loginAs("u1");
    ShoppingCarActivity cart = openCart();
    tap(cart, R.id.check_all);
    tap(cart, R.id.settlement);
    PreOrderActivity pre = follow(cart, PreOrderActivity.class);
    synchronized (server.store()) {
      // p1 becomes sold out only after the order screen opened, so the submit is refused.
      server.store().find("products", "p1").put("status", 2);
    }
    // Cart loads are counted before the submit, so the cart's reload afterwards can be detected.
    int loads = calls("/shoppingCartList");
    fillAndSubmit(pre, R.id.pay_alipay);
    waitFor(pre::isFinishing);
    waitForToast("购物车商品已变动，请重新确认");
    waitFor(() -> calls("/shoppingCartList") > loads);
    // The refused submission creates no payment.
    assertTrue(payments().isEmpty());
  }

  @Test
  public void alipayAndWechatAnswerUnpaid() throws Exception {
    loginAs("u1");
    PreOrderActivity alipay = openPreOrder("ci2");
    fillAndSubmit(alipay, R.id.pay_alipay);
    // Alipay answers unpaid: a failure toast, and the order screen stays open without starting
    // anything.
    waitForToast(str(R.string.business_pay_failed));
    assertFalse(alipay.isFinishing());
    assertNull(shadowOf(alipay).getNextStartedActivity());

    PreOrderActivity wechat = openPreOrder("ci1");
    fillAndSubmit(wechat, R.id.pay_wechat);
    // WeChat is reached through a started activity, so the test waits for that intent first.
    waitFor(() -> shadowOf(wechat).peekNextStartedActivity() != null);
    // the stand-in WeChat answers through the app's entry activity: not paid
    WXPayEntryActivity entry = follow(wechat, WXPayEntryActivity.class);
    assertTrue(entry.isFinishing());
    // Idling lets the entry activity's answer reach the order screen before its state is checked.
    ShadowLooper.idleMainLooper();
    assertFalse(wechat.isFinishing());
    assertNull(shadowOf(wechat).getNextStartedActivity());
    assertEquals(2, payments().size());
    // Each submission made its own payment, and the WeChat one shares the Alipay one's
    // tradeStatus.
    assertEquals(1, payments().get(1).getInt("tradeStatus"));
    // no payment is pending any more, so submitting again hands the same order to WeChat again
    tap(wechat, R.id.submit_order);
    next(wechat, WXPayEntryActivity.class);
    // Still two: resubmitting reuses the existing order and creates no new payment.
    assertEquals(2, payments().size());
  }

  @Test
  public void paymentResultUnpaidThenPaid() throws Exception {
    loginAs("u1");
    PreOrderActivity pre = openPreOrder("ci2");
    fillAndSubmit(pre, R.id.pay_alipay);
    waitForToast(str(R.string.business_pay_failed));
    // The payment's outerOrderCode is the trade number the result screen looks up.
    String tradeNo = payments().get(0).getString("outerOrderCode");

    PayResutlActivity.start(pre, 0, tradeNo);
    PayResutlActivity result = follow(pre, PayResutlActivity.class);
    waitFor(() -> result.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
    // Unpaid, the result screen shows the wait message in its failure layout.
    assertEquals(str(R.string.business_pay_wait), text(result, R.id.failed_text));

    synchronized (server.store()) {
      // The trade is marked paid in the store, so the next query finds it paid.
      ShopPaths.markPaid(server.store(), tradeNo);
    }
    tap(result, R.id.refresh);
    waitFor(() -> result.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
    // 48.00 is ci2's water, which has no freight.
    assertTrue(text(result, R.id.total_price).contains("48.00"));
    assertEquals(str(R.string.business_alipay), text(result, R.id.business_pay_type));

    tap(result, R.id.to_main);
    // Going home asks the main screen for its main tab.
    assertEquals("tab_main", next(result, ShequMainActivity.class).getStringExtra("target"));
    tap(result, R.id.to_my_order);
    assertTrue(next(result, MyOrderListActivity.class).getBooleanExtra("extra_refresh", false));
    // Going to my orders asks the list to refresh, and the result screen finishes.
    assertTrue(result.isFinishing());
  }

  @Test
  public void myOrdersDetailsAndEvaluation() throws Exception {
    loginAs("u1");
    ShequMainActivity main = open(ShequMainActivity.class, null);
    tap(main, R.id.tab_personal);
    // The tab switch must be applied before my_order can be tapped.
    ShadowLooper.idleMainLooper();
    tap(main, R.id.my_order);
    MyOrderListActivity orders = follow(main, MyOrderListActivity.class);
    ListView lv = list(orders, R.id.pull_refresh_list);
    // a page of 10 (the list may already be asking for the next one when its last row shows)
    waitFor(() -> rows(lv) >= 10);
    View newest = row(lv, 0);
    assertEquals(str(R.string.order_status_evaluate), text(newest, R.id.order_status));
    // The newest order waits for evaluation, so its evaluate button shows.
    assertEquals(View.VISIBLE, newest.findViewById(R.id.business_evaluate).getVisibility());
    orders.onLastItemVisible();
    // The second page adds two orders, 10 + 2 = 12.
    waitFor(() -> rows(lv) == 12);

    tap(row(lv, 0).findViewById(R.id.listitem));
    OrderInfoActivity info = follow(orders, OrderInfoActivity.class);
    ListView detail = list(info, R.id.pull_refresh_list);
    // The detail header is read only after the detail request has been made.
    waitFor(() -> calls("/myServeOrderDetail") > 0);
    View header = detail.getAdapter().getView(0, null, detail);
    assertEquals("鲜果坊", text(header, R.id.shop_name));
    // delivery started (status 3) and arrived (status 4) at different times, each in its own line
    assertFalse(text(header, R.id.dispatching_arrive_time).isEmpty());
    assertFalse(text(header, R.id.dispatching_arrive_time).equals(text(header, R.id.dispatching_start_time)));
    // The order holds two products.
    assertEquals(2, rows(detail));

    View footer = detail.getAdapter().getView(detail.getAdapter().getCount() - 1, null, detail);
    // The evaluate button sits in the last position of the full adapter.
    tap(footer.findViewById(R.id.business_evaluate));
    OrderEvaluateActivity evaluate = follow(info, OrderEvaluateActivity.class);
    ((MyRatingBar) evaluate.findViewById(R.id.business_speed)).setRating(10);
    ((MyRatingBar) evaluate.findViewById(R.id.business_attitude)).setRating(8);
    ListView products = list(evaluate, R.id.listview);
    for (int i = 0; i < 2; i++) {
      View r = row(products, i);
      ((MyRatingBar) r.findViewById(R.id.product_quality)).setRating(10);
      ((EditText) r.findViewById(R.id.product_content)).setText("很新鲜");
    }
    tap(evaluate, R.id.action_right);
    waitFor(evaluate::isFinishing);
    // so12 moves from status 4, which the refused test shows it keeps, to 5.
    assertEquals(5, status("so12"));
    // The speed score sent, 10, is stored on the order.
    assertEquals(10, record("serveOrders", "serveOrderId", "so12").getInt("speedScore"));
    assertToast(str(R.string.evaluation_create_success));
  }

  /** The evaluation's checks, in order: speed, attitude, each product's score, each comment. */
  @Test
  public void unratedOrUncommentedEvaluationIsRefused() throws Exception {
    loginAs("u1");
    Activity parent = open(Activity.class, null);
    // true asks for the refresh, the same extra the payment result screen sets.
    MyOrderListActivity.start(parent, true);
    MyOrderListActivity orders = follow(parent, MyOrderListActivity.class);
    ListView lv = list(orders, R.id.pull_refresh_list);
    waitFor(() -> rows(lv) >= 10);
    // Row 0's own evaluate button opens the evaluation straight from the list.
    tap(row(lv, 0).findViewById(R.id.business_evaluate));
    OrderEvaluateActivity evaluate = follow(orders, OrderEvaluateActivity.class);
    MyRatingBar speed = evaluate.findViewById(R.id.business_speed);
    MyRatingBar attitude = evaluate.findViewById(R.id.business_attitude);
    View first = row(list(evaluate, R.id.listview), 0);
    View second = row(list(evaluate, R.id.listview), 1);

    tap(evaluate, R.id.action_right);
    // Nothing rated yet: the speed score is checked first.
    assertToast(str(R.string.business_no_score_format, str(R.string.business_speed_text)));
    speed.setRating(6);
    tap(evaluate, R.id.action_right);
    assertToast(str(R.string.business_no_score_format, str(R.string.business_attitude_text)));
    attitude.setRating(6);
    ((MyRatingBar) first.findViewById(R.id.product_quality)).setRating(4);
    tap(evaluate, R.id.action_right);
    // Only the first product, 草莓, was rated, so the toast names the second product, 蓝莓.
    assertToast(str(R.string.business_no_score_format2, "蓝莓"));
    ((MyRatingBar) second.findViewById(R.id.product_quality)).setRating(4);
    ((EditText) first.findViewById(R.id.product_content)).setText("");
    ((EditText) second.findViewById(R.id.product_content)).setText("好");
    tap(evaluate, R.id.action_right);
    // Every score is set now; the first product's empty comment is refused by name, 草莓.
    assertToast(str(R.string.business_no_content_format, "草莓"));
    assertEquals(0, calls("/orderEvaluation"));
    // No evaluation request was sent, and so12 keeps status 4.
    assertEquals(4, status("so12"));
  }

  private static void assertToast(String text) {
    // Reads the latest toast at once, so it suits only toasts shown synchronously; waitForToast
    // covers the others.
    assertEquals(text, ShadowToast.getTextOfLatestToast());
  }
}
