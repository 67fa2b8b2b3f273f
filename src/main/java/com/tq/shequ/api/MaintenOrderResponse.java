/*
 * Parses a repair-order detail reply into a RepairOrderDetail when code is 0. It then stores the
 * raw JSON through UserDataProvider, keyed by the order number and status. For other codes order
 * is null and nothing is saved.
 */
package com.tq.shequ.api;

import com.tq.shequ.provider.UserDataProvider;
import com.tq.shequ.model.RepairOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenOrderResponse extends BasicResponse {

    final MaintenOrderInfoRequest request;
    public final RepairOrderDetail order;

    public MaintenOrderResponse(MaintenOrderInfoRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if (code == 0) {
            order = new RepairOrderDetail(json);
            UserDataProvider.saveObject(order.getOrderNo(), order.getStatus(), json);
        } else {
            order = null;
        }
    }
}
