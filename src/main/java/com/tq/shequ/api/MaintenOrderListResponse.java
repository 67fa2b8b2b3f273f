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
        // Unlike most list responses here, code is not checked: orders is always a list, empty
        // when "orders" is missing or empty, even on failure.
        orders = new ArrayList();
        JSONArray ruleArray = JsonUtil.optJSONArray(json, "orders");
        if (ruleArray == null || ruleArray.length() <= 0)
            return;

        for (int idx = 0; idx < ruleArray.length(); idx++) {
            RepairOrder item = new RepairOrder(ruleArray.getJSONObject(idx));
            orders.add(item);
        }
    }

}
