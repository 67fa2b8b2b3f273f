/*
 * Stand-in for the Baidu Map SDK's PoiDetailResult. The app asks for no place details, so the
 * stand-in never sends one; the type exists for the listener's signature.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    PoiDetailResult() {
    }
}
