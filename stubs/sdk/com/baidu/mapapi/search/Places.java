/*
 * Part of the Baidu Map SDK stand-in (not an SDK class): the small list of places that the search,
 * location and map stand-ins answer from, and the main-looper post they answer through.
 * The list is places.txt beside this class, read once from the class path (UTF-8, one place a line:
 * name|address|city|district|latitude|longitude, lines starting with # skipped).
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    /** City value that means "every city" in the searches. */
    public static final String ALL_CITIES = "全国";

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String district;
        public final LatLng location;

        Place(String name, String address, String city, String district, LatLng location) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.district = district;
            this.location = location;
        }

        /** City, district and street joined, the way a reverse geocode reports an address. */
        public String fullAddress() {
            return city + district + address;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    private static List<Place> places;
    private static Handler mainHandler;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    public static Place first() {
        return all().get(0);
    }

    /** Runs the answer later on the main looper, as the SDK answers from its own thread. */
    public static synchronized void post(Runnable answer) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(answer);
    }

    /**
     * True when city is empty, "全国", or names the place's city with or without the trailing
     * "市" (so "北京" and "北京市" both match).
     */
    public static boolean inCity(Place place, String city) {
        if (city == null || city.length() == 0 || ALL_CITIES.equals(city)) {
            return true;
        }
        return place.city.equals(city) || place.city.equals(city + "市")
                || (place.city + "市").equals(city);
    }

    private static List<Place> load() {
        InputStream in = Places.class.getResourceAsStream("places.txt");
        if (in == null) {
            throw new IllegalStateException("com/baidu/mapapi/search/places.txt is not on the class path");
        }
        List<Place> list = new ArrayList<Place>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                if (f.length != 6) {
                    throw new IllegalStateException("bad line in places.txt: " + line);
                }
                list.add(new Place(f[0], f[1], f[2], f[3],
                        new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.txt", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (list.isEmpty()) {
            throw new IllegalStateException("places.txt lists no place");
        }
        return list;
    }
}
