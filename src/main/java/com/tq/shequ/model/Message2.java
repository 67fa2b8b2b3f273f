/*
 * Holds one message read from JSON. All six keys are required, so any missing one makes the
 * constructor throw JSONException. businessType is kept as a raw int, and ownerId holds the id of
 * the linked record. The time string becomes a long through DateFormatUtil.parseCompactDateTime.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.DateFormatUtil;

public class Message2 implements Serializable {
    private String id;
    private int businessType;
    private long time;
    private String gardenName;
    private String content;
    private String ownerId; // 关联数据ID

    public Message2() {

    }

    public Message2(JSONObject o) throws JSONException {
        id = o.getString("id");
        businessType = o.getInt("businessType");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        gardenName = o.getString("gardenName");
        content = o.getString("content");
        ownerId = o.getString("ownerId");
    }

    public String getId() {
        return id;
    }

    public int getBusinessType() {
        return businessType;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
