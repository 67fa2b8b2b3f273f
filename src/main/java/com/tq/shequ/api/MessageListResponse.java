/*
 * Parses a page of messages into Message2 objects, along with a remainder count and a time. When
 * the base code is 0 the list is always created, empty when "messages" is missing or empty.
 * remainder and time use throwing getters, so a missing key makes the parse fail. Other codes
 * leave messages null and both numbers 0.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Message2;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse extends BasicResponse {

    final MessageListRequest request;

    public final ArrayList messages;
    public final int remainder;
    public final long time;

    public MessageListResponse(MessageListRequest request, JSONObject json)
            throws JSONException {
        super(json);

        this.request = request;

        if (code == 0) {
            messages = new ArrayList();
            
            JSONArray messageListJson = JsonUtil.optJSONArray(json, "messages");
            if (messageListJson != null && messageListJson.length() > 0) {
                for (int i = 0; i < messageListJson.length(); ++i) {
                    messages.add(new Message2(messageListJson.getJSONObject(i)));
                }
            }
            remainder = json.getInt("remainder");
            time = DateFormatUtil.parseCompactDateTime(json.getString("time"));
                    
        } else {
            messages = null;
            remainder = 0;
            time = 0;
        }
    }
}
