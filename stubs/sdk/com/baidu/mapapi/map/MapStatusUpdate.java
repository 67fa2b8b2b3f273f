/*
 * Stand-in for the Baidu Map SDK's camera change (com.baidu.mapapi.map.MapStatusUpdate): a new
 * centre, a new zoom, or both. A part left null keeps the map's current value. Made by
 * MapStatusUpdateFactory, applied by BaiduMap.animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                zoom != null ? zoom.floatValue() : current.zoom);
    }
}
