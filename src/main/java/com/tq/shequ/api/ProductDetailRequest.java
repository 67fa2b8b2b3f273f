/*
 * Describes the product-detail call, which sends no session: buildParams sends only the product
 * id, and getMethod is left to BaseRequest. parseResponse builds a ProductDetailResponse, or
 * returns null when the reply lacks a required key.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailRequest extends BaseRequest {
    private final String productId;

    public ProductDetailRequest(String productId) {
        super("/productDetail");
        this.productId = productId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("productId", productId);
        return p;
    }

    public ProductDetailResponse parseResponse(JSONObject json) {
        ProductDetailResponse r = null;
        try {
            r = new ProductDetailResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }

}
