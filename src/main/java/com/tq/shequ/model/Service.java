/*
 * Holds one service entry read from JSON, plus a sort position the caller supplies. Id, title and
 * phone are required, while the description and image are optional. The image stays null when
 * absent.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;

public class Service implements Serializable {
    private long serviceId;
    private String title;
    private String phone;
    private String description;
    private Image image;
    private int sortOrder;

    public Service() {

    }

    /**
     * sortOrder comes from the caller, not the JSON, and is assigned before any parsing. If a
     * required key is missing, JSONException is thrown and the instance is never returned.
     */
    public Service(JSONObject o, int sortOrder) throws JSONException {
        this.sortOrder = sortOrder;

        // The id is read as a long, so a non-numeric id throws JSONException.
        serviceId = o.getLong("id");
        title = o.getString("title");
        phone = o.getString("phone");
        description = JsonUtil.optString(o, "desc");

        // The image is parsed only when present; getImage can return null.
        JSONObject img = JsonUtil.optJSONObject(o, "image");
        if (img != null)
            image = new Image(img);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public Image getImage() {
        return image;
    }
}
