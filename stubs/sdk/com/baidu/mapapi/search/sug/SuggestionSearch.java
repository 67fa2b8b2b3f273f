/*
 * Stand-in for the Baidu Map SDK's SuggestionSearch: completions for a typed keyword, answered from
 * the stand-in place list (com.baidu.mapapi.search.Places), posted on the main looper, never inline.
 * The suggestions are the places in the option's city ("全国" = every city) whose name contains the
 * keyword, in list order. When those places lie in more than one city, a keyword-only entry (the
 * keyword itself, empty city and district) comes first, as the SDK offers one for a search across
 * cities. No match is RESULT_NOT_FOUND with no list.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.Places.Place;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = suggest(option.keyword, option.city);
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
    }

    private static SuggestionResult suggest(String keyword, String city) {
        SuggestionResult result = new SuggestionResult();
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
        Set<String> cities = new HashSet<String>();
        if (keyword != null && keyword.length() > 0) {
            for (Place p : Places.all()) {
                if (Places.inCity(p, city) && p.name.contains(keyword)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = p.name;
                    info.city = p.city;
                    info.district = p.district;
                    info.pt = p.location;
                    list.add(info);
                    cities.add(p.city);
                }
            }
        }
        if (list.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        if (cities.size() > 1) {
            SuggestionResult.SuggestionInfo any = new SuggestionResult.SuggestionInfo();
            any.key = keyword;
            any.city = "";
            any.district = "";
            list.add(0, any);
        }
        result.suggestions = list;
        return result;
    }
}
