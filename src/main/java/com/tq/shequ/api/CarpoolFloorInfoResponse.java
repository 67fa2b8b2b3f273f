/*
 * Parses a carpool floor reply. When the base code is 0, the whole JSON object becomes a Post2 and
 * its host object becomes a User; any other code leaves both null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Post2;
import com.tq.shequ.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFloorInfoResponse extends BasicResponse {

    final CarpoolFloorInfoRequest request;
    
    public final Post2 floor;
    public final User host;

    public CarpoolFloorInfoResponse(CarpoolFloorInfoRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            floor = new Post2(json);
            // getJSONObject throws a JSONException when "host" is absent.
            host = new User(json.getJSONObject("host"));
        } else {
            floor = null;
            host = null;
        }
    }
}
