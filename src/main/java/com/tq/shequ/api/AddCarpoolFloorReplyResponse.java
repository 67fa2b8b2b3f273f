/*
 * Wraps the result of posting a reply: the base class reads the JSON, and the request that
 * produced it is kept alongside.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolFloorReplyResponse extends BasicResponse {

    final AddCarpoolFloorReplyRequest request;
    
    public AddCarpoolFloorReplyResponse(AddCarpoolFloorReplyRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
    }
}
