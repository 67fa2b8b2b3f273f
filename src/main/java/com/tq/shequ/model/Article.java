/*
 * Holds one article built from a JSON object. The id, title and time keys are read with throwing
 * getters, so a missing one makes the constructor fail with JSONException, while excerpt and
 * content go through JsonUtil.optString. The time string is stored as a long produced by
 * DateFormatUtil.parseCompactDateTime.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

public class Article implements Serializable {
    private String id;
    private String title;
    private long time;
    private String excerpt;
    private String content; //内容

    /**
     * Leaves every field at its Java default (null or 0); nothing here fills them later.
     */
    public Article() {

    }

    public Article(JSONObject o) throws JSONException {
        id = o.getString("id");
        title = o.getString("title");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        excerpt = JsonUtil.optString(o, "excerpt");
        content = JsonUtil.optString(o, "content");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
