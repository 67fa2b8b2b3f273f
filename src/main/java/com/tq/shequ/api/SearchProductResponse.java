/*
 * Parses a search reply the same way as a category listing. The myProductList array becomes
 * Commodity objects when code is 0; an absent or empty array gives an empty list, and any other
 * code gives null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductResponse extends BasicResponse {

    final SearchProductRequest request;

    public final ArrayList products;

    public SearchProductResponse(SearchProductRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        if (code == 0) {
            products = new ArrayList();
            JSONArray productArray = JsonUtil.optJSONArray(json, "myProductList");
            // The early return is legal because products was already assigned above.
            if (productArray == null || productArray.length() <= 0)
                return;

            for (int idx = 0; idx < productArray.length(); idx++) {
                Commodity item = new Commodity(productArray.getJSONObject(idx));
                products.add(item);
            }
        } else {
            products = null;
        }
    }

}
