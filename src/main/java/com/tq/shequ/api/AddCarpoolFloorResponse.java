/*
 * Holds the result of adding a carpool floor: base fields come from the JSON, and the request that
 * produced it is kept too.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolFloorResponse extends BasicResponse {

    final AddCarpoolFloorRequest request;
    
    public AddCarpoolFloorResponse(AddCarpoolFloorRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
    }
}
