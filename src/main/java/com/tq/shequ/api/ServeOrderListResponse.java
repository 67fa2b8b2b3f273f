/*
 * Turns the myServeOrderList array into ServiceOrder objects, the same type
 * ServeOrderDetailResponse builds. Code is never checked, so serveOrders is always non-null, and
 * it is empty when the array is missing or empty.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.ServiceOrder;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeOrderListResponse extends BasicResponse {

    final ServeOrderListRequest request;
    public final ArrayList serveOrders;

    public ServeOrderListResponse(ServeOrderListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        serveOrders = new ArrayList();
        JSONArray orderArray = JsonUtil.optJSONArray(json, "myServeOrderList");
        if (null == orderArray || orderArray.length() <= 0)
            return;

        for (int idx = 0; idx < orderArray.length(); idx++) {
            ServiceOrder item = new ServiceOrder(orderArray.getJSONObject(idx));
            serveOrders.add(item);
        }
    }
}
