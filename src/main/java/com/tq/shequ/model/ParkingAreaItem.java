package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parking area on a garden's parking map: a rectangle in the map's coordinates (those of
 * Banner2's width and height) with its count of spaces and of free spaces.
 */
public class ParkingAreaItem implements Serializable {
    private float x;
    private float y;
    private float width;
    private float height;
    private int totalCount;
    private int freeCount;

    /**
     * All keys are required: x, y, width, height, totalCount, freeCount.
     */
    public ParkingAreaItem(JSONObject o) throws JSONException {
        x = (float) o.getDouble("x");
        y = (float) o.getDouble("y");
        width = (float) o.getDouble("width");
        height = (float) o.getDouble("height");
        totalCount = o.getInt("totalCount");
        freeCount = o.getInt("freeCount");
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFreeCount() {
        return freeCount;
    }
}
