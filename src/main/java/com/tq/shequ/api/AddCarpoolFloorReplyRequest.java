/*
 * Builds and parses the call that posts a reply under one carpool floor. The constructor stores
 * the four strings, and buildParams adds them to the base parameters. parseResponse turns the
 * reply JSON into an AddCarpoolFloorReplyResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolFloorReplyRequest extends BaseRequest {
    
    private final String sid;
    private final String carpoolFloorId;
    private final String floorReply;
    private final String content;

    public AddCarpoolFloorReplyRequest(String sid, String carpoolFloorId, String floorReply, String content) {
        super("/addCarpoolFloorReply");

        this.sid = sid;
        this.carpoolFloorId = carpoolFloorId;
        this.floorReply = floorReply;
        this.content = content;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("carpoolFloorId", carpoolFloorId);
        params.put("content", content);
        
        // floorReply is added last, after content, and each value goes in as given, with no null
        // or empty check here.
        params.put("floorReply", floorReply);
        
        return params;
    }
    
    /**
     * Returns null rather than throwing when the response constructor hits a JSONException, so a
     * caller can get null back.
     */
    public AddCarpoolFloorReplyResponse parseAddCarpoolFloorReply(JSONObject json) { 
        try {
            return new AddCarpoolFloorReplyResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getMethod() {
        return 2;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseAddCarpoolFloorReply(json);
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
}
