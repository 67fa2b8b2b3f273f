package com.tq.shequ.api;

import com.tq.shequ.model.RideOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询拼车主题详情响应: the RideOrder keys at the top level.
 */
public class TopicInfoResponse extends BasicResponse {

    final TopicInfoRequest request;

    public final RideOrder topic;

    public TopicInfoResponse(TopicInfoRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        // Error codes leave topic null.
        if (this.code == 0) {
            topic = new RideOrder(json);
        } else {
            topic = null;
        }
    }
}
