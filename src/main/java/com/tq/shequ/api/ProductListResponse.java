/*
 * Parses a reply holding hot and sale products into one list of Commodity objects, with the hot
 * ones first. Any base code other than 0 leaves products null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse extends BasicResponse {

    final GetSurroundProductRequest request;
    
    public final ArrayList products;

    public ProductListResponse(GetSurroundProductRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            products = new ArrayList();
            
            JSONArray productsJson = JsonUtil.optJSONArray(json, "hotProducts");
            if (productsJson != null && productsJson.length() > 0) {
                for (int i = 0; i < productsJson.length(); ++i) {
                    products.add(new Commodity(productsJson.getJSONObject(i)));
                }
            }

            // a null entry separates the hot products from the sale products
            products.add(null);
            
            // The null separator above is added even when both arrays are missing, so a code-0
            // list holds at least one element. With 2 hot and 3 sale products the list has 6
            // entries and index 2 is null, so code reading it must skip or split on that null.
            productsJson = JsonUtil.optJSONArray(json, "saleProducts");
            if (productsJson != null && productsJson.length() > 0) {
                for (int i = 0; i < productsJson.length(); ++i) {
                    products.add(new Commodity(productsJson.getJSONObject(i)));
                }
            }
        } else {
            products = null;
        }
    }
}
