/*
 * Stand-in for the Baidu Map SDK's point of interest (com.baidu.mapapi.search.core.PoiInfo): name,
 * street address, city and position of one place, as the search stand-ins fill it from their place
 * list.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
