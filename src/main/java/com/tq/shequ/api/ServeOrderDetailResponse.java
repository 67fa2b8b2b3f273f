/*
 * When code is 0, builds a ServiceOrder from the nested myServeOrder object rather than the top
 * level. A missing myServeOrder throws JSONException, and any nonzero code leaves serveOrder null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.ServiceOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeOrderDetailResponse extends BasicResponse {

    final ServeOrderDetailRequest request;
    public final ServiceOrder serveOrder;

    public ServeOrderDetailResponse(ServeOrderDetailRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if (code == 0) {
            serveOrder = new ServiceOrder(json.getJSONObject("myServeOrder"));
        } else {
            serveOrder = null;
        }
    }
}
