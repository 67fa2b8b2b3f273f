/*
 * Stand-in for the Baidu Map SDK's GeoCodeOption: the address to look up and the city to look in,
 * set by chained calls.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String address;
    String city;

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }
}
