/*
 * Stand-in for the Baidu Map SDK's base search result (com.baidu.mapapi.search.core.SearchResult):
 * every search answer carries an error code, NO_ERROR when it found something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
