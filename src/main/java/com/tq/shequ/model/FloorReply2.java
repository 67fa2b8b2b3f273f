/*
 * Holds one reply under a floor of a post. Id, content, time and the nested user are all required,
 * so a missing key throws JSONException. The time string becomes a long through
 * DateFormatUtil.parseCompactDateTime.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.DateFormatUtil;

public class FloorReply2 implements Serializable {
    private String replyId;
    private String content;
    private long time;
    private User user;

    public FloorReply2() {

    }

    public FloorReply2(JSONObject o) throws JSONException {
        replyId = o.getString("id");
        content = o.getString("content");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        user = new User(o.getJSONObject("user"));
    }

    public String getReplyId() {
        return replyId;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }
}
