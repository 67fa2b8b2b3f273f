/*
 * Selects how search result rows are drawn and what tapping one does.
 */
package com.tq.shequ.activity.carpool;

public enum SearchMode {
    CITY, POI;
}
