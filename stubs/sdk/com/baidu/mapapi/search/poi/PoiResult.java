/*
 * Stand-in for the Baidu Map SDK's PoiResult: one page of matching places, or, when the keyword
 * matched in several cities, the cities with their match counts (error AMBIGUOUS_KEYWORD).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> pois;
    List<CityInfo> suggestCities;

    PoiResult() {
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return suggestCities;
    }
}
