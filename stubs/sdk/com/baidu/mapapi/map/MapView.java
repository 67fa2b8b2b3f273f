/*
 * Stand-in for the Baidu Map SDK's MapView: the view that shows a map in a layout. Here it is an
 * empty FrameLayout (no tiles are drawn) that owns one stand-in BaiduMap. onPause and onResume have
 * nothing to pause; onDestroy stops the map's pending status reports.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.destroy();
    }
}
