/*
 * Saves a snapshot of a Baidu map MapStatus: its zoom level and the latitude and longitude of its
 * target.
 */
package com.tq.shequ.model;

import com.baidu.mapapi.map.MapStatus;

import java.io.Serializable;

public class MapPosition implements Serializable {
    private float zoom;
    /**
     * Boxed Double, so the no-arg constructor leaves latitude and longitude null, not 0.
     */
    private Double latitude;
    private Double longitude;

    public MapPosition() {

    }

    /**
     * Reads status.target directly, so a MapStatus with a null target throws NullPointerException.
     */
    public MapPosition(MapStatus status) {
        zoom = status.zoom;
        latitude = status.target.latitude;
        longitude = status.target.longitude;
    }

    public float getZoom() {
        return zoom;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
