/*
 * Holds one banner entry read from JSON. Every key is read with a throwing getter, so a missing
 * id, areaName, image, width or height aborts construction with JSONException. The nested image
 * object is handed to the Image constructor, which needs its own path, width and height.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner2 implements Serializable {
    private String id;
    private String areaName;
    private int width;
    private int height;
    private Image image;

    public Banner2(JSONObject o) throws JSONException {
        id = o.getString("id");
        areaName = o.getString("areaName");
        image = new Image(o.getJSONObject("image"));
        width = o.getInt("width");
        height = o.getInt("height");
    }

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }
}
