/*
 * Requests one page of floors under a carpool topic, keyed by the last id already held and by a
 * paging direction worked out in the constructor. The reply becomes a CarpoolFloorListResponse.
 */
package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFloorListRequest extends BaseRequest {
    
    private final String carpoolTopicId;
    private final int direction;
    private final int pageSize;
    private final String lastId;

    public CarpoolFloorListRequest(String carpoolTopicId, int pageSize, String lastId, boolean reloadFromFirst, boolean atEnd) {
        super("/carpoolFloorList");

        this.carpoolTopicId = carpoolTopicId;
        this.pageSize = pageSize;
        this.lastId = lastId;
        
        // paging direction sent to the server: -1, 0 or 1
        if (TextUtils.isEmpty(lastId)) {
            direction = -1;
        } else {
            if (reloadFromFirst) {
                if (atEnd) {
                    direction = -1;
                } else {
                    direction = 0;
                }
            } else {
                direction = 1;
            }
        }
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("carpoolTopicId", carpoolTopicId);
        params.put("pageSize", String.valueOf(pageSize));
        // lastId is sent as given, including when it is null or empty.
        params.put("lastId", lastId);
        params.put("direction", String.valueOf(direction));
        
        return params;
    }
    
    public CarpoolFloorListResponse parseCarpoolFloorList(JSONObject json) { 
        try {
            return new CarpoolFloorListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseCarpoolFloorList(json);
    }
}
