/*
 * Describes the add-to-cart call. The constructor captures the session, garden, product and
 * quantity. buildParams turns them into form parameters. parseResponse wraps the server JSON in an
 * AddShoppingCartResponse, which itself updates the local cart on success, and returns null if
 * parsing throws JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入购物车接口
 */
public class AddShoppingCartRequest extends BaseRequest {
    private final String sid;
    /**
     * Package-private and also sent to the server. AddShoppingCartResponse reads it to compare the
     * reply's garden with the garden currently selected in the application, so it must not be null
     * or that comparison throws NullPointerException.
     */
    final String gardenId;
    private final String productId;
    private final int quantity;

    public AddShoppingCartRequest( String sid, String gardenId, String productId, int quantity) {
        super("/addShoppingCart");
        this.sid = sid;
        this.gardenId = gardenId;
        this.productId = productId;
        this.quantity = quantity;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        p.put("gardenId", gardenId);
        p.put("productId", productId);
        p.put("quantity", String.valueOf(quantity));
        return p;
    }

    public AddShoppingCartResponse parseResponse(JSONObject json) {
        AddShoppingCartResponse r = null;
        try {
            r = new AddShoppingCartResponse(this, json);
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
