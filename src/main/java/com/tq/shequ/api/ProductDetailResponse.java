/*
 * Builds a Product from the top level of the reply when code is 0, so the product fields sit
 * beside code and msg. Otherwise product is null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailResponse extends BasicResponse {

    final ProductDetailRequest request;

    public final Product product;

    public ProductDetailResponse(ProductDetailRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        if (code == 0) {
            product = new Product(json);
        } else {
            product = null;
        }
    }

}
