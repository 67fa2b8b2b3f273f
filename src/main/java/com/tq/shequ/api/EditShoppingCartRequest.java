/*
 * Describes the change-quantity call for one cart item. buildParams sends the session, the item id
 * and the new quantity. parseResponse builds an EditShoppingCartResponse, which copies the
 * accepted quantity into the local cart.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改购物车商品数量接口
 */
public class EditShoppingCartRequest extends BaseRequest {
    private final String sid;
    /**
     * Package-private so EditShoppingCartResponse can apply the same id and quantity to the local
     * cart; gardenId is never sent.
     */
    final String cartItemId;
    final int quantity;
    final String gardenId;

    public EditShoppingCartRequest( String sid, String cartItemId, int quantity, String gardenId) {
        super("/editShoppingCart");
        this.sid = sid;
        this.cartItemId = cartItemId;
        this.quantity = quantity;
        this.gardenId = gardenId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // The server receives the cart item id under the key id, not cartItemId.
        p.put("id", cartItemId);
        // The quantity is sent as its decimal string, e.g. 3 becomes "3". The same int is later
        // written to the local cart, so both match when the call succeeds.
        p.put("quantity", String.valueOf(quantity));
        return p;
    }

    public EditShoppingCartResponse parseResponse(JSONObject json) {
        EditShoppingCartResponse r = null;
        try {
            r = new EditShoppingCartResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }


    @Override
    public int getPriority() {
        return 2;
    }
}
