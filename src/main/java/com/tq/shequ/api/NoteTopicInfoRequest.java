/*
 * Fetches one topic by topicId without a session, and parses the reply into a
 * NoteTopicInfoResponse; method and priority stay at the BaseRequest defaults.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询小区论坛主题详情请求
 */
public class NoteTopicInfoRequest extends BaseRequest {

    private final String topicId;
    public NoteTopicInfoRequest( String topicId) {
        super("/noteTopicInfo");
        this.topicId = topicId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("topicId", topicId);
        return params;
    }

    public NoteTopicInfoResponse parse(JSONObject json) {
        NoteTopicInfoResponse response = null;
        // If a required topic field is missing, the constructor throws and this returns null.
        try {
            response = new NoteTopicInfoResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
}
