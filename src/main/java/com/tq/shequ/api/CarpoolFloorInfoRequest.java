/*
 * Asks for one carpool floor by id and parses the reply into a CarpoolFloorInfoResponse holding
 * the floor and its host. It overrides neither getMethod nor getPriority, so the base defaults
 * apply.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFloorInfoRequest extends BaseRequest {
    
    private final String carpoolFloorId;

    public CarpoolFloorInfoRequest(String carpoolFloorId) {
        super("/carpoolFloorInfo");

        this.carpoolFloorId = carpoolFloorId;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("carpoolFloorId", carpoolFloorId);
        
        return params;
    }
    
    /**
     * Returns null when the response constructor throws a JSONException.
     */
    public CarpoolFloorInfoResponse parseCarpoolFloorInfo(JSONObject json) { 
        try {
            return new CarpoolFloorInfoResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseCarpoolFloorInfo(json);
    }
}
