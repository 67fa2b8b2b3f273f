/*
 * Builds the call that adds a floor, with optional pictures, to a carpool topic, and parses its
 * reply. buildParams copies the ids and text into the base parameters, then compresses each image
 * path into a file part. parseResponse hands the JSON to AddCarpoolFloorResponse.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolFloorRequest extends BaseRequest {
    
    private final String sid;
    private final String carpoolTopicId;
    private final String content;
    /**
     * Raw list whose items are cast to String paths when the parameters are built, so any other
     * item type fails with a ClassCastException at that point.
     */
    private final ArrayList images;

    public AddCarpoolFloorRequest(String sid, String carpoolTopicId, String content, ArrayList images) {
        super("/addCarpoolFloor");

        this.sid = sid;
        this.carpoolTopicId = carpoolTopicId;
        this.content = content;
        this.images = images;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("carpoolTopicId", carpoolTopicId);
        params.put("content", content);
        
        // When CollectionUtil reports the list empty, no file part is added. Every part shares the
        // field name imgs and the file name bitmap.jpeg, so three paths give three imgs parts.
        if (!CollectionUtil.isEmpty(images)) {
            for (int i = 0; i < images.size(); ++i) {
                params.putFile("imgs", ImageCompressor.compressFile((String) images.get(i)), "bitmap.jpeg");
            }
        }
        return params;
    }
    
    public AddCarpoolFloorResponse parseAddCarpoolFloor(JSONObject json) { 
        try {
            return new AddCarpoolFloorResponse(this, json);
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
        return parseAddCarpoolFloor(json);
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
}
