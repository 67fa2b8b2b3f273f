/*
 * Lets the user pick a place by moving the map under a fixed pin. Each move hides the address
 * popup and switches it to a loading state, and a finished move records the new centre and bounces
 * the pin. Reverse-geocode results from GeoCoder then fill the popup with the address or a failure
 * notice. The confirm button returns the last good result as a LocationInfo through setResult. A
 * Baidu LocationClient runs alongside it, and the map's centre and zoom are saved to preferences
 * in onDestroy and restored in the next onCreate.
 */
package com.tq.shequ.activity.carpool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tq.utils.PrefsUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.LocationInfo;
import com.tq.shequ.model.MapPosition;

public class BDMapActivity extends com.tq.shequ.BaseActivity implements View.OnClickListener,
        OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    /**
     * Built once in initAnimations and replayed on the pin each time a map move finishes.
     */
    private AnimationSet			pinAnimation;
    /**
     * The initial map update from onCreate: either the saved centre and zoom, or only the default
     * zoom.
     */
    MapStatusUpdate                 status;
    private TextView                addressView;
    private TextView                poiNameView;
    private TextView                mFailed;
    LinearLayout                    mBusi_pop;
    private LinearLayout            suc;
    private LinearLayout            loading;
    private ImageButton             pins;
    private Button                  car_map_btn;
    MapView                         mMapView     = null;
    BaiduMap                        mBaiduMap    = null;
    private LocationClient          mLocClient;
    private MapPosition             mapPosition;
    /**
     * Zoom level used when no saved map state exists.
     */
    public static float             DEFAULT_ZOOM = 15.0f;
    boolean                         isFirstLoc   = true;

    /**
     * Centre of the map after the latest finished move, set in onMapStatusChangeFinish.
     */
    LatLng                          target;
    
    /**
     * Last reverse-geocode result with a non-empty address; a failed lookup leaves the previous
     * value here for the confirm button.
     */
    private ReverseGeoCodeResult    reverseGeoCodeResult;
    
    
    GeoCoder mSearch = null;
    public MapLocationListener locationListener = new MapLocationListener(this);

    
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        hideKeyboard((EditText) null);
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.car_map_btn:
                LocationInfo location = new LocationInfo(reverseGeoCodeResult);
                // A place equal, by LocationInfo.equals, to the app's stored user location only
                // shows a toast and keeps the map open.
                if (location.equals(ShequApplication.getInstance().getUserLocation())) {
                    showToast(R.string.carpool_same_address);
                } else {
                    returnPoi(location);
                }

                break;
            default:
                break;
        }
    }

    public void returnPoi(LocationInfo poi) {
        // The caller reads the chosen place from the result extras under the key "poi".
        Bundle bundle = new Bundle();
        bundle.putSerializable("poi", poi);
        setResult(RESULT_OK, new Intent(this, SearchPoiActivity.class).putExtras(bundle));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.map);
        findViewById(R.id.action_back).setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBusi_pop = (LinearLayout) findViewById(R.id.map_pop);
        suc = (LinearLayout) findViewById(R.id.loading_success);
        loading = (LinearLayout) findViewById(R.id.loading);
        mFailed = (TextView) findViewById(R.id.loading_failed);
        poiNameView = (TextView) findViewById(R.id.add_up);
        addressView = (TextView) findViewById(R.id.add_down);
        car_map_btn = (Button) findViewById(R.id.car_map_btn);
        pins=(ImageButton)findViewById(R.id.pins);
        car_map_btn.setOnClickListener(this);
        mBaiduMap = mMapView.getMap();

        // 恢复地图状态
        mapPosition = loadMapState();
        // With saved state the map moves to the stored centre and zoom; otherwise only the zoom
        // changes, to DEFAULT_ZOOM, and the centre stays where the map starts.
        if (mapPosition != null) {
            LatLng target = new LatLng(mapPosition.getLatitude(), mapPosition.getLongitude());
            status = MapStatusUpdateFactory.newLatLngZoom(target, mapPosition.getZoom());
        } else {
            status = MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM);

        }
        mBaiduMap.animateMapStatus(status);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListener);
        // GPS is on, coordinates come in bd09ll, the lat/lng system used by the Baidu map, and a
        // fix is requested every 1000 ms until onDestroy stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 开启定位图层
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, true,
                null));

        // The animation must exist before the status listener is registered, since
        // onMapStatusChangeFinish starts it on the pin.
        initAnimations();
        mBaiduMap.setOnMapStatusChangeListener(this);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

    }

    // 调用geocoder返回的结果
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Every part of the popup is hidden first and the popup shown, so that afterwards exactly
        // one of the failure text or the success block is visible.
        poiNameView.setVisibility(View.GONE);
        suc.setVisibility(View.GONE);
        mFailed.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        mBusi_pop.setVisibility(View.VISIBLE);

        // A null result or any SDK error code counts as a failure, and so does an empty address
        // below.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            mFailed.setVisibility(View.VISIBLE);
        } else {
            if (result.getAddress() == null || result.getAddress().equals("")) {
                mFailed.setVisibility(View.VISIBLE);
            } else {
                // Only a successful result replaces the one the confirm button uses.
                this.reverseGeoCodeResult = result;
                suc.setVisibility(View.VISIBLE);
                addressView.setText(result.getAddress());
                // The POI line appears only when the result carries a POI list, and it uses the
                // first entry's name.
                if (result.getPoiList() != null) {
                    poiNameView.setVisibility(View.VISIBLE);
                    poiNameView.setText(result.getPoiList().get(0).name);
                }
            }

        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // The popup stays hidden for the whole time the map is moving.
        mBusi_pop.setVisibility(View.GONE);

    }

    /**
     * The pin rises 10 px over 300 ms, then a second translation starting at 300 ms moves it 10 px
     * down. Both keep their end state, and a BDMapAnimationListener receives the set's events.
     */
    public void initAnimations() {
    	pinAnimation = new AnimationSet(true);
        TranslateAnimation up = new TranslateAnimation(0, 0, 0, -10);
        up.setDuration(300);
        up.setFillAfter(true);
    	pinAnimation.addAnimation(up);
        TranslateAnimation down = new TranslateAnimation(0, 0,  0, 10);
        down.setDuration(300);
        down.setStartOffset(300);
        down.setFillAfter(true);
    	pinAnimation.addAnimation(down);
    	pinAnimation.setAnimationListener(new BDMapAnimationListener(this));
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The popup remains in the loading state set by onMapStatusChangeStart until a geocode
        // result arrives.
        target = mapStatus.target;
        pins.startAnimation(pinAnimation);

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Each move starts with only the loading view shown and the old address and POI text
        // cleared.
        mBusi_pop.setVisibility(View.GONE);
        suc.setVisibility(View.GONE);
        mFailed.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        addressView.setText("");
        poiNameView.setText("");

    }

    @Override
    public void onPause() {
        // The MapView needs its pause and resume calls forwarded; page tracking uses the fixed
        // name "BDMapActivity".
        super.onPause();
        PageTracker.onPageEnd("BDMapActivity");
        PageTracker.onPause(this);
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("BDMapActivity");
        PageTracker.onResume(this);
        mMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map status is read before mMapView.onDestroy releases the map, then saved under
        // "shequ_map_state" for loadMapState to read in the next onCreate.
        mapPosition = new MapPosition(mBaiduMap.getMapStatus());
        saveMapState(mapPosition);
        // This stops the one-second location updates and releases the geocoder before the map view
        // is destroyed.
        mLocClient.stop();
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public MapPosition loadMapState() {
        // Returns null when nothing is stored, which onCreate treats as a request for the default
        // zoom only.
        return (MapPosition) PrefsUtils.getObject(ShequApplication.getInstance().getPrefs(),
                "shequ_map_state", null);
    }

    public void saveMapState(MapPosition mapPosition) {
        PrefsUtils.putObject(ShequApplication.getInstance().getPrefs(), "shequ_map_state", mapPosition);
    }
}
