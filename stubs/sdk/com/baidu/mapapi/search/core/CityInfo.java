/*
 * Stand-in for the Baidu Map SDK's CityInfo: a city and how many places in it match a keyword, given
 * by PoiSearch when a keyword searched in all cities matches in several.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
    public int num;
}
