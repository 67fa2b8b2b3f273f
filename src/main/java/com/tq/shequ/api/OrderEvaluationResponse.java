/*
 * Holds only the status code and message of an order-review reply; it parses no further fields.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluationResponse extends BasicResponse {

    final OrderEvaluationRequest request;

    public OrderEvaluationResponse(OrderEvaluationRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;
    }

}
