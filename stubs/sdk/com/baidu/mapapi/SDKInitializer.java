/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi). The real initializer loads the map engine and
 * checks the developer key; the stand-in has no engine and no key check, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
