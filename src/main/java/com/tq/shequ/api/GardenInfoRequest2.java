/*
 * Sends the session, garden and push ids to the gardenInfo endpoint and keeps only the base fields
 * of the reply. It overrides neither getMethod nor getPriority.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenInfoRequest2 extends BaseRequest {
    
    private final String sid;
    private final String gardenId;
    private final String pushId;
    private final long channelId;

    public GardenInfoRequest2(String sid, String gardenId, String pushId, long channelId) {
        super("/gardenInfo");

        this.sid = sid;
        this.gardenId = gardenId;
        this.pushId = pushId;
        this.channelId = channelId;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("gardenId", gardenId);
        params.put("pushId", pushId);
        // The long channelId is sent as decimal text, e.g. 42 becomes "42".
        params.put("channelId", String.valueOf(channelId));
        
        return params;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        // A JSONException from the base parse is printed and null is returned.
        try {
            return new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
