/*
 * Holds one repair task from JSON: id, status, urgency and name are required, while person count,
 * content and title are optional. Unlike most models here it does not implement Serializable.
 * isUrgent is kept as an int, not a boolean.
 */
package com.tq.shequ.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;

public class RepairTask {
    private String id;
    private int status;
    private int personNum;
    private String content;
    private String title;
    private int isUrgent;
    private String name;

    public RepairTask() {

    }

    public RepairTask(JSONObject o) throws JSONException {
        id = o.getString("id");
        status = o.getInt("status");
        // A missing personNum becomes 0.
        personNum = JsonUtil.optInt(o, "personNum", 0);
        content = JsonUtil.optString(o,"content");
        title = JsonUtil.optString(o, "title");
        // getInt throws JSONException if "isUrgent" is missing or not numeric.
        isUrgent = o.getInt("isUrgent");
        name = o.getString("name");
    }

    public int getStatus() {
        return status;
    }

    public int getPersonNum() {
        return personNum;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getIsUrgent() {
        return isUrgent;
    }
}
