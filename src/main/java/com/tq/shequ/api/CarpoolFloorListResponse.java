/*
 * Parses a page of carpool floors into Post2 objects plus the reply count. When the base code is
 * 0, floors is a new list, empty if "floors" is absent or empty, and replyNum is read with a
 * throwing getter. Other codes leave floors null and replyNum 0.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Post2;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolFloorListResponse extends BasicResponse {

    final CarpoolFloorListRequest request;
    
    public final ArrayList floors;
    public final int replyNum;

    public CarpoolFloorListResponse(CarpoolFloorListRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            floors = new ArrayList();
            
            JSONArray floorsJson = JsonUtil.optJSONArray(json, "floors");
            if (floorsJson != null && floorsJson.length() > 0) {
                for (int i = 0; i < floorsJson.length(); ++i) {
                    floors.add(new Post2(floorsJson.getJSONObject(i)));
                }
            }
            replyNum = json.getInt("replyNum");
        } else {
            floors = null;
            replyNum = 0;
        }
    }
}
