/*
 * Reads the id key from an AddViolationRequest reply into itemId when code is 0. For any other
 * code itemId is the empty string, never null.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class IdResponse extends BasicResponse {

    final AddViolationRequest request;
    public final String itemId;

    public IdResponse(AddViolationRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;
        if (code == 0) {
            itemId = json.getString("id");
        } else {
            itemId = "";
        }
    }
}
