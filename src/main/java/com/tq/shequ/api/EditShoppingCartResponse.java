package com.tq.shequ.api;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;

import org.json.JSONException;
import org.json.JSONObject;

public class EditShoppingCartResponse extends BasicResponse {

    final EditShoppingCartRequest request;

    public EditShoppingCartResponse(EditShoppingCartRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        // The local quantity changes only after the server accepts the edit; request.gardenId must
        // not be null.
        if (code == 0 && request.gardenId.equals(ShequApplication.getInstance().getGardenId())) {
            ShoppingCart.updateQuantity(request.cartItemId, request.quantity);
        }

    }
}
