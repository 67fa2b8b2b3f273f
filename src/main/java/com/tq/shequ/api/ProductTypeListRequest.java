/*
 * Describes the product-category list call for one garden. Only gardenId is sent, with no session
 * and no getMethod override. parseResponse builds a ProductTypeListResponse, or returns null if
 * parsing throws JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类
 */
public class ProductTypeListRequest extends BaseRequest {
    private final String gardenId;

    public ProductTypeListRequest(String gardenId) {
        super("/productTypeList");
        this.gardenId = gardenId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("gardenId", gardenId);
        return p;
    }

    public ProductTypeListResponse parseResponse(JSONObject json) {
        ProductTypeListResponse r = null;
        try {
            r = new ProductTypeListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }

}
