/*
 * Stand-in for the Baidu Map SDK's map controller (com.baidu.mapapi.map.BaiduMap), owned by a MapView.
 * There are no tiles: the map keeps its camera state (centre and zoom) and the "my location" values.
 * animateMapStatus applies the change at once, then reports it to the OnMapStatusChangeListener as
 * Start (old status), Change and Finish (new status), posted on the main looper, never inline.
 * Before any change the centre is the first place of the stand-in place list, at zoom 12.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final float INITIAL_ZOOM = 12f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(Places.first().location, INITIAL_ZOOM);
    private OnMapStatusChangeListener statusListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        final MapStatus to = update.applyTo(from);
        status = to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read here, not when posted: the app sets the listener after its first move.
                OnMapStatusChangeListener l = statusListener;
                if (l == null) {
                    return;
                }
                l.onMapStatusChangeStart(from);
                l.onMapStatusChange(to);
                l.onMapStatusChangeFinish(to);
            }
        });
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /** Called by MapView.onDestroy: pending reports are dropped and the listener released. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        statusListener = null;
    }
}
