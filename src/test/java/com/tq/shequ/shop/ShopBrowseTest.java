/*
 * Walks the shop's browsing screens: the shop home, quick add to cart, buying help, categories and
 * their product lists, product details and search. Each new screen is opened from the intent that
 * the previous screen started, using ShopTestBase helpers, so the app's own extras get checked
 * along the way. Tests change the server's store under its lock to set up a case, and read cart
 * lines back from the store to see what the app sent. Because loads are asynchronous, every check
 * on loaded data is preceded by a waitFor on a row count, a text or a visibility.
 */
package com.tq.shequ.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.activity.business.BusinessActivity;
import com.tq.shequ.activity.business.BusinessHelpActivity;
import com.tq.shequ.activity.business.ProductCategoryActivity;
import com.tq.shequ.activity.business.ProductInfoActivity;
import com.tq.shequ.activity.business.ProductListActivity;
import com.tq.shequ.activity.business.SearchProductActivity;
import com.tq.shequ.activity.business.ShoppingCarActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shop jobs 1-6: shop home, quick add, buy help, categories and their products, details, search. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest extends ShopTestBase {

  /** The shop home once its products came: the header (hot products) and the sale rows. */
  private static ListView loadedShop(BusinessActivity shop) {
    // list unwraps the RefreshableListView to its inner ListView.
    ListView lv = list(shop, R.id.pull_refresh_list);
    // rows counts only the wrapped adapter, so the header alone does not satisfy this wait.
    waitFor(() -> rows(lv) > 0);
    return lv;
  }

  private static View shopHeader(ListView lv) {
    // Position 0 of the full adapter is the header. The callers fetch it again after each refresh
    // instead of keeping an old reference.
    return lv.getAdapter().getView(0, null, lv);
  }

  private static JSONObject cartLine(String userId, String productId) {
    // The scan runs under the store's lock so it cannot interleave with server threads that are
    // writing carts.
    synchronized (server.store()) {
      for (JSONObject l : server.store().findAll("carts", "userId", userId)) {
        // Returns the first of the user's lines for the product, or null when there is none.
        if (productId.equals(l.optString("productId"))) {
          return l;
        }
      }
      return null;
    }
  }

  @Test
  public void shopHomeShowsHotAndSaleProductsRefreshesAndLeadsOn() throws Exception {
    loginAs("u1");
    BusinessActivity shop = openShop();
    ListView lv = loadedShop(shop);
    View header = shopHeader(lv);
    assertEquals("红富士苹果", text(header.findViewById(R.id.recommend_product1), R.id.product_name));
    assertEquals("东北大米", text(header.findViewById(R.id.recommend_product4), R.id.product_name));
    // With four hot products, the fifth header slot stays INVISIBLE rather than GONE.
    assertEquals(View.INVISIBLE, header.findViewById(R.id.recommend_product5).getVisibility());
    assertEquals(5, rows(lv));
    assertEquals("赣南脐橙", text(row(lv, 0), R.id.product_name));

    synchronized (server.store()) {
      // Removing p17 from the hot list leaves three hot products. After the pull-down the fourth
      // slot goes INVISIBLE, which is what the waitFor below watches.
      server.store().find("products", "p17").put("hot", false);
    }
    shop.onPullDownToRefresh(null);
    waitFor(() -> shopHeader(lv).findViewById(R.id.recommend_product4).getVisibility() == View.INVISIBLE);

    tap(shopHeader(lv).findViewById(R.id.recommend_product2));
    // The second hot slot opens p3's details.
    assertEquals("p3", next(shop, ProductInfoActivity.class).getStringExtra("product_id"));
    tap(shop, R.id.start_search);
    // The shop home passes an empty category_id. A category's product list passes its own id
    // instead, pt1 further down.
    assertEquals("", next(shop, SearchProductActivity.class).getStringExtra("category_id"));
    tap(shopHeader(lv).findViewById(R.id.product_category));
    next(shop, ProductCategoryActivity.class);
    tap(shopHeader(lv).findViewById(R.id.business_help));
    next(shop, BusinessHelpActivity.class);
    tap(shop, R.id.pop_shopping_car);
    next(shop, ShoppingCarActivity.class);
  }

  @Test
  public void addToCartFromARowNeedsLoginAndKeepsTheBadge() throws Exception {
    // No loginAs here: the first tap runs logged out.
    BusinessActivity shop = openShop();
    ListView lv = loadedShop(shop);
    tap(row(lv, 0).findViewById(R.id.shopping_car));
    next(shop, Login.class);
    // A logged-out tap sends the user to Login and writes no cart line.
    assertNull(cartLine("u1", "p2"));

    loginAs("u1");
    tap(row(lv, 0).findViewById(R.id.shopping_car));
    waitFor(() -> cartLine("u1", "p2") != null);
    // The row's button adds exactly one of p2.
    assertEquals(1, cartLine("u1", "p2").getInt("quantity"));
    // the cart of the server: ci1, ci2, ci3 and the new line
    waitFor(() -> text(shop, R.id.product_num).equals("4"));
  }

  @Test
  public void buyHelp() throws Exception {
    BusinessActivity shop = openShop();
    ListView lv = loadedShop(shop);
    tap(shopHeader(lv).findViewById(R.id.business_help));
    BusinessHelpActivity help = follow(shop, BusinessHelpActivity.class);
    ListView helpList = list(help, R.id.pull_refresh_list);
    // Four questions with their answers come from the server.
    waitFor(() -> rows(helpList) == 4);
    assertEquals("如何下单？", text(row(helpList, 0), R.id.ask));
    assertEquals("支持支付宝和微信支付。", text(row(helpList, 2), R.id.answer));
  }

  @Test
  public void categoriesThenACategoryPagedAndShowOnly() throws Exception {
    loginAs("u1");
    BusinessActivity shop = openShop();
    tap(shopHeader(loadedShop(shop)).findViewById(R.id.product_category));
    ProductCategoryActivity categories = follow(shop, ProductCategoryActivity.class);
    ListView grid = list(categories, R.id.pull_refresh_list);
    waitFor(() -> rows(grid) == 2);
    // Each grid row holds three categories: the third sits in row 0's item_third, and the fourth
    // starts row 1.
    assertEquals("粮油调味", text(row(grid, 0).findViewById(R.id.item_third), R.id.product_category_name));
    // the fourth category has no picture
    assertEquals("日用百货", text(row(grid, 1).findViewById(R.id.item_first), R.id.product_category_name));
    // The first category is pt1, as the search extra later confirms.
    tap(row(grid, 0).findViewById(R.id.item_first));
    ProductListActivity products = follow(categories, ProductListActivity.class);
    ListView lv = list(products, R.id.pull_refresh_list);
    // At least 10, because showing the last row may already have started page 2.
    waitFor(() -> rows(lv) >= 10);
    // the sold-out cherries (status 2) are named in the header and get no cart button
    assertEquals(1, headers(lv));
    // The expected text keeps its trailing space, so it must match the server's field exactly.
    assertEquals("新鲜空运，智利JJ级 ", ((TextView) lv.getAdapter().getView(0, null, lv)
        .findViewById(R.id.content)).getText().toString());
    // Row 4 is the sold-out product, so it has no cart button.
    assertEquals(View.GONE, row(lv, 4).findViewById(R.id.shopping_car).getVisibility());

    // Called directly instead of scrolling; page 2 brings three more rows, 10 + 3 = 13.
    products.onLastItemVisible();
    waitFor(() -> rows(lv) == 13);
    assertEquals("柚子", text(row(lv, 12), R.id.product_name));
    tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_show_only));
    // Show only drops the sold-out row and its header: 13 − 1 = 12 rows and no header.
    assertEquals(12, rows(lv));
    assertEquals(0, headers(lv));

    tap(row(lv, 0).findViewById(R.id.shopping_car));
    // p1 already has a line in u1's cart with quantity 1, so adding it raises the quantity to 2
    // instead of creating a second line.
    waitFor(() -> cartLine("u1", "p1") != null && cartLine("u1", "p1").optInt("quantity") == 2);
    tap(products, R.id.start_search);
    assertEquals("pt1", next(products, SearchProductActivity.class).getStringExtra("category_id"));
    // a pull-down goes back to the whole list: the header and the sold-out cherries return
    products.onPullDownToRefresh(null);
    // The pull-down reloads page 1 in full: 10 rows, and the header is back.
    waitFor(() -> rows(lv) == 10 && headers(lv) == 1);
    assertEquals(View.GONE, row(lv, 4).findViewById(R.id.shopping_car).getVisibility());
  }

  @Test
  public void productDetailsWithPicturesAndAQuantityAddedToCart() throws Exception {
    loginAs("u1");
    // Opens the product list straight from an intent with category pt1, skipping the shop home and
    // the categories.
    ProductListActivity products = open(ProductListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
            .putExtra("category_id", "pt1"));
    ListView lv = list(products, R.id.pull_refresh_list);
    waitFor(() -> rows(lv) >= 10);
    // Tapping the whole row, not its cart button, opens the details.
    tap(row(lv, 2));
    ProductInfoActivity info = follow(products, ProductInfoActivity.class);
    waitFor(() -> text(info, R.id.product_name).equals("水蜜桃"));
    // With pictures present, the dot indicator shows and the default image is hidden.
    assertEquals(View.VISIBLE, info.findViewById(R.id.imgDots).getVisibility());
    assertEquals(View.GONE, info.findViewById(R.id.default_img).getVisibility());
    assertEquals("鲜果坊", text(info, R.id.shop_name));

    tap(info, R.id.tv_product_num);
    Dialog picker = ShadowDialog.getLatestDialog();
    ((WheelView) picker.findViewById(R.id.wheel_view_wv)).setSeletion(2);
    tap(picker.findViewById(R.id.confirm));
    assertEquals("3", text(info, R.id.tv_product_num));
    tap(info, R.id.add_to_car);
    waitFor(() -> cartLine("u1", "p5") != null);
    // The add sends the quantity chosen in the picker, 3, not 1.
    assertEquals(3, cartLine("u1", "p5").getInt("quantity"));
    // The badge counts cart lines: the seed's three plus p5 makes 4.
    waitFor(() -> text(info, R.id.tv_car_num).equals("4"));
  }

  @Test
  public void searchPagesKeepsHistoryAndShowsOnly() throws Exception {
    // Search works while logged out.
    BusinessActivity shop = openShop();
    tap(shop, R.id.start_search);
    SearchProductActivity search = follow(shop, SearchProductActivity.class);
    ListView lv = list(search, R.id.pull_refresh_list);
    ((EditText) search.findViewById(R.id.search_content)).setText("新鲜");
    tap(search, R.id.search_btn);
    // Both conditions are waited for: 10 rows alone could be counted before the content layout is
    // shown.
    waitFor(() -> rows(lv) == 10 && search.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    assertEquals(1, headers(lv));
    // show only: the sold-out cherries leave the list
    tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_show_only));
    // Hiding the sold-out product leaves 10 − 1 = 9 rows.
    assertEquals(9, rows(lv));
    search.onLastItemVisible();
    // The second page adds 柚子, bringing the filtered list back to 10; show only still applies to
    // the appended rows.
    waitFor(() -> rows(lv) == 10 && search.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    assertEquals("柚子", text(row(lv, 9), R.id.product_name));
    View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    // The footer is the last position of the full adapter, and its loading indicator is hidden
    // once the page has arrived.
    assertEquals(View.GONE, footer.findViewById(R.id.loading_layout).getVisibility());

    tap(search, R.id.search_cancel);
    ListView history = list(search, R.id.list_history);
    assertEquals(View.VISIBLE, history.getVisibility());
    // The history holds the searched keyword once.
    assertEquals(1, rows(history));
    assertEquals("新鲜", text(row(history, 0), R.id.keyword));
    // Tapping the full adapter's position 1, past the single keyword row, empties the history.
    tap(history.getAdapter().getView(1, null, history));
    assertEquals(0, rows(history));
  }

  /** A harmless mistake: a keyword of blanks is not searched for. */
  @Test
  public void blankKeywordIsIgnored() throws Exception {
    // Opened straight from an intent with an empty category_id, without going through the shop.
    SearchProductActivity search = open(SearchProductActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), SearchProductActivity.class)
            .putExtra("category_id", ""));
    // Requests are counted before the tap, so any new /searchProduct call would show up as a
    // difference.
    int before = calls("/searchProduct");
    ((EditText) search.findViewById(R.id.search_content)).setText("   ");
    tap(search, R.id.search_btn);
    // Runs the main-thread work that the tap posted before the count is compared.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(before, calls("/searchProduct"));
    // The results layout never turns visible for a blank keyword.
    assertTrue(search.findViewById(R.id.content_layout).getVisibility() != View.VISIBLE);
  }
}
