/*
 * Parses the add-to-cart reply. When the server reports code 0 for the current garden, it builds
 * the merchant and cart item from the same JSON and adds them to ShoppingCart; otherwise both
 * fields stay null.
 */
package com.tq.shequ.api;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShoppingCartResponse extends BasicResponse {

    final AddShoppingCartRequest request;
    public final CartItem cartItem;
    public final Merchant merchant;
    public AddShoppingCartResponse(AddShoppingCartRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        // only sync the local cart when the response belongs to the current garden
        if (code == 0
                && request.gardenId.equals(ShequApplication.getInstance().getGardenId())) {
            merchant = new Merchant(json);
            // The cart item is tied to the merchant id parsed just above, so the merchant must be
            // built first.
            cartItem = new CartItem(json, merchant.getMerchantId());
            ShoppingCart.addToCart(merchant, cartItem);
        } else {
            merchant = null;
            cartItem = null;
        }
    }
}
