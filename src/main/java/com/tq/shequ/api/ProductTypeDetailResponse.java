/*
 * Parses the myProductList array of a category listing into Commodity objects when code is 0. The
 * list is empty if the array is missing or empty, and null for any other code.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeDetailResponse extends BasicResponse {

    final ProductTypeDetailRequest request;

    public final ArrayList products;

    public ProductTypeDetailResponse(ProductTypeDetailRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        if (code == 0) {
            products = new ArrayList();
            JSONArray productArray = JsonUtil.optJSONArray(json, "myProductList");
            if (productArray == null || productArray.length() <= 0)
                return;

            for (int idx = 0; idx < productArray.length(); idx++) {
                // Each element must be a JSON object; otherwise getJSONObject throws, and the
                // request returns null for the whole page.
                Commodity item = new Commodity(productArray.getJSONObject(idx));
                products.add(item);
            }
        } else {
            products = null;
        }
    }

}
