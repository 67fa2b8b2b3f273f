/*
 * Turns the orders array of a repair-order list reply into RepairOrder objects. It does not check
 * code, so orders is never null and is empty when the array is missing or empty.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.RepairOrder;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenOrderListResponse extends BasicResponse {

    final MaintenOrderListRequest request;
    public final ArrayList orders;

    public MaintenOrderListResponse(MaintenOrderListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        orders = new ArrayList();
        JSONArray orderArray = JsonUtil.optJSONArray(json, "orders");
        if (orderArray == null || orderArray.length() <= 0)
            return;

        for (int idx = 0; idx < orderArray.length(); idx++) {
            // Each element must be a JSON object; otherwise getJSONObject throws, and the request
            // then returns null.
            RepairOrder item = new RepairOrder(orderArray.getJSONObject(idx));
            orders.add(item);
        }
    }

}
