/*
 * Stand-in for the Baidu Map SDK's PoiSearch: place search by keyword in a city, answered from the
 * stand-in place list (com.baidu.mapapi.search.Places), posted on the main looper, never inline.
 * A place matches when it lies in the city ("全国" = every city) and its name or street address
 * contains the keyword. If the city is "全国" and the matches lie in more than one city, the answer
 * is AMBIGUOUS_KEYWORD with those cities and their counts. Otherwise the answer is page pageNum of
 * the matches, 10 a page; an empty page is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.Places.Place;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    static final int PAGE_SIZE = 10;

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final PoiResult result = search(option.city, option.keyword, option.pageNum);
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    private static PoiResult search(String city, String keyword, int pageNum) {
        PoiResult result = new PoiResult();
        List<Place> matches = new ArrayList<Place>();
        Map<String, Integer> perCity = new LinkedHashMap<String, Integer>();
        if (keyword != null && keyword.length() > 0) {
            for (Place p : Places.all()) {
                if (Places.inCity(p, city) && (p.name.contains(keyword) || p.address.contains(keyword))) {
                    matches.add(p);
                    Integer n = perCity.get(p.city);
                    perCity.put(p.city, n == null ? 1 : n + 1);
                }
            }
        }
        if (Places.ALL_CITIES.equals(city) && perCity.size() > 1) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            List<CityInfo> cities = new ArrayList<CityInfo>();
            for (Map.Entry<String, Integer> e : perCity.entrySet()) {
                CityInfo info = new CityInfo();
                info.city = e.getKey();
                info.num = e.getValue();
                cities.add(info);
            }
            result.suggestCities = cities;
            return result;
        }
        int from = pageNum * PAGE_SIZE;
        if (pageNum < 0 || from >= matches.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (Place p : matches.subList(from, Math.min(from + PAGE_SIZE, matches.size()))) {
            page.add(p.toPoiInfo());
        }
        result.pois = page;
        return result;
    }
}
