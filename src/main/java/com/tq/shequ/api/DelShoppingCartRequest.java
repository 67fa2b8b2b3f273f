/*
 * Describes the delete-from-cart call. Only the session and item ids are sent. gardenId rides
 * along so DelShoppingCartResponse can remove the same ids from the local cart when the server
 * succeeds for the current garden.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除购物车商品接口
 */
public class DelShoppingCartRequest extends BaseRequest {
    private final String sid;
    /**
     * ids and gardenId are package-private so the response can update the local cart; gardenId is
     * never sent to the server.
     */
    final String[] ids;
    final String gardenId;

    public DelShoppingCartRequest( String sid, String[] ids, String gardenId) {
        super("/delShoppingCart");
        this.sid = sid;
        this.ids = ids;
        this.gardenId = gardenId;

    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // The whole id array is handed to RequestParams in one put, so several cart items can be
        // deleted by a single call.
        p.put("ids", ids);
        return p;
    }

    public DelShoppingCartResponse parseResponse(JSONObject json) {
        DelShoppingCartResponse r = null;
        try {
            r = new DelShoppingCartResponse(this, json);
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
