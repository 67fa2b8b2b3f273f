/*
 * Flattens the shoppingCarts array into a list of Merchant objects and one flat list of CartItem
 * objects, each item tagged with its cart's merchant id.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartListResponse extends BasicResponse {

  final ShoppingCartListRequest request;
  public final ArrayList merchants;
  public final ArrayList products;

  public ShoppingCartListResponse(ShoppingCartListRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    //解析购物车列表
    JSONArray cartListJson = JsonUtil.optJSONArray(response, "shoppingCarts");
    // Both lists are created whatever the code, so a failure reply without carts gives two empty
    // lists rather than null.
    merchants = new ArrayList();
    products = new ArrayList();
    if (cartListJson != null && cartListJson.length() > 0) {
      // check each shopping cart
      for (int i = 0; i < cartListJson.length(); i++) {
        JSONObject cartJson = cartListJson.getJSONObject(i);
        JSONArray cartItemJson = JsonUtil.optJSONArray(cartJson, "productInCarts");
        // A cart whose productInCarts array is missing or empty adds no merchant: with two carts
        // holding 3 and 0 items, merchants gets 1 entry and products gets 3.
        if (cartItemJson == null || cartItemJson.length() <= 0) {
          continue;
        } else {
          Merchant merchant = new Merchant(cartJson);
          merchants.add(merchant);

          for (int j = 0; j < cartItemJson.length(); j++) {
            JSONObject json = cartItemJson.getJSONObject(j);
            // An item's only link back to its cart is the merchant id.
            products.add(new CartItem(json, merchant.getMerchantId()));
          }
        }
      }
    }
  }

}
