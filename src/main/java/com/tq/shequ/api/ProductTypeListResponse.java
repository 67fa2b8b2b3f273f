/*
 * Parses the goodsTypes array of a category-list reply into ProductType objects when code is 0. A
 * missing or empty array leaves an empty list, while any other code leaves goodsTypes null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.ProductType;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeListResponse extends BasicResponse {

    final ProductTypeListRequest request;

    public final  ArrayList goodsTypes;

    public ProductTypeListResponse(ProductTypeListRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        if (code == 0) {
            goodsTypes = new ArrayList();
            JSONArray typeArray = JsonUtil.optJSONArray(json, "goodsTypes");
            // Returning early is legal here because goodsTypes was already assigned the empty
            // list.
            if (typeArray == null || typeArray.length() <= 0)
                return;

            for (int idx = 0; idx < typeArray.length(); idx++) {
                ProductType item = new ProductType(typeArray.getJSONObject(idx));
                goodsTypes.add(item);
            }
        } else {
            goodsTypes = null;
        }
    }

}
