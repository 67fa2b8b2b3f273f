/*
 * Holds an image reference read from JSON: its path plus pixel width and height, all three
 * required. setPath lets a caller replace the path after parsing; width and height have no
 * setters.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {
    private String path;
    private int width;
    private int height;

    /**
     * Leaves path null and both sizes 0 until setPath is called.
     */
    public Image() {

    }

    public Image(JSONObject o) throws JSONException {
        path = o.getString("path");
        width = o.getInt("width");
        height = o.getInt("height");
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }
}
