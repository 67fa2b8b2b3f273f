/*
 * Asks for one carpool topic by its id. buildParams adds carpoolTopicId to the base params, and
 * parse turns the reply into a TopicInfoResponse whose topic is built from the top-level JSON
 * keys.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询拼车主题详情请求
 */
public class TopicInfoRequest extends BaseRequest {

    private final String carpoolTopicId;
    public TopicInfoRequest(String carpoolTopicId) {
        super("/carpoolTopicInfo");
        this.carpoolTopicId = carpoolTopicId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("carpoolTopicId", carpoolTopicId);
        return params;
    }

    /**
     * Null when a required carpool field is missing or malformed. The exception is only printed.
     */
    public TopicInfoResponse parse(JSONObject json) {
        TopicInfoResponse response = null;
        try {
            response = new TopicInfoResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        // Because this delegates to parse, a reply that cannot be read reaches callers of
        // parseResponse as null instead of an exception.
        return parse(json);
    }
}
