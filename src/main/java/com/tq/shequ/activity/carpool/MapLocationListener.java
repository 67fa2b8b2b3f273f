package com.tq.shequ.activity.carpool;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class MapLocationListener implements BDLocationListener{
    final BDMapActivity activity;
    public MapLocationListener(BDMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Fixes that arrive while mMapView is null are dropped.
        if (bdLocation == null || activity.mMapView == null)
            return;
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(100).latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        activity.mBaiduMap.setMyLocationData(locData);
        // Only the first fix after isFirstLoc is set recenters the map. The flag clears
        // itself, so later fixes only move the location marker.
        if (activity.isFirstLoc) {
            activity.isFirstLoc = false;
            LatLng p = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            activity.status = MapStatusUpdateFactory.newLatLng(p);
            activity.mBaiduMap.animateMapStatus(activity.status);
        }
    }
    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }
}
