package com.tq.shequ.api;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;

import org.json.JSONException;
import org.json.JSONObject;

public class DelShoppingCartResponse extends BasicResponse {

    final DelShoppingCartRequest request;

    public DelShoppingCartResponse(DelShoppingCartRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        // Local items are removed only after the server reports success; request.gardenId must not
        // be null.
        if (code == 0 && request.gardenId.equals(ShequApplication.getInstance().getGardenId())) {
            ShoppingCart.removeItems(request.ids);
        }

    }
}
