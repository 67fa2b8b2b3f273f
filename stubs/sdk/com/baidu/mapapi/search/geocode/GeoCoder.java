/*
 * Stand-in for the Baidu Map SDK's GeoCoder: address to point and point to address, answered from the
 * stand-in place list (com.baidu.mapapi.search.Places), posted on the main looper, never inline.
 * - geocode: among the places in the option's city, the one whose name, name+city+district or full
 *   address equals the query; else the one with the longest name that the query contains. It
 *   answers that place's position and full address, or RESULT_NOT_FOUND.
 * - reverseGeoCode: the place nearest the point (its full address, city, district, and the place as
 *   the only POI), with the asked point as the location; RESULT_NOT_FOUND for a null point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.Places.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        Place place = find(option.address, option.city);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = place.location;
            result.address = place.fullAddress();
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng point = option.location;
        Place place = point == null ? null : nearest(point);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = point;
            result.address = place.fullAddress();
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.city = place.city;
            result.addressDetail.district = place.district;
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            pois.add(place.toPoiInfo());
            result.poiList = pois;
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    private static Place find(String query, String city) {
        if (query == null || query.length() == 0) {
            return null;
        }
        Place best = null;
        for (Place p : Places.all()) {
            if (!Places.inCity(p, city)) {
                continue;
            }
            if (query.equals(p.name) || query.equals(p.name + p.city + p.district)
                    || query.equals(p.fullAddress())) {
                return p;
            }
            if (query.contains(p.name) && (best == null || p.name.length() > best.name.length())) {
                best = p;
            }
        }
        return best;
    }

    private static Place nearest(LatLng point) {
        // Flat-earth distance is enough to rank places a few kilometres apart.
        double cos = Math.cos(Math.toRadians(point.latitude));
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : Places.all()) {
            double dLat = p.location.latitude - point.latitude;
            double dLng = (p.location.longitude - point.longitude) * cos;
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
