/*
 * Parses the session's note topics into Topic objects.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Topic;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteTopicsResponse extends BasicResponse {

    final MyNoteTopicsRequest request;
    
    /**
     * Created with the object, so it is never null. Unlike the other list replies, it is filled
     * from "noteTopics" whatever the base code, and it stays empty when that array is missing or
     * empty.
     */
    public final ArrayList noteTopics = new ArrayList();

    public MyNoteTopicsResponse(MyNoteTopicsRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        final JSONArray topicListJson = JsonUtil.optJSONArray(json, "noteTopics");
        if (topicListJson != null && topicListJson.length() > 0) {
            for (int i = 0; i < topicListJson.length(); ++i) {
                noteTopics.add(new Topic(topicListJson.getJSONObject(i)));
            }
        }
    }
}
