/*
 * Stand-in for the Baidu Map SDK's SuggestionResult: the completions for a typed keyword. Each
 * SuggestionInfo has the suggested text (key), its city and district, and its point (pt); a
 * keyword-only entry has an empty city and district and no point.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public LatLng pt;
    }

    List<SuggestionInfo> suggestions;

    SuggestionResult() {
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
