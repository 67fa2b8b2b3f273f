/*
 * Holds one ride order from JSON: start and end place names with optional coordinates, phone, type
 * code, the posting user, the start time and the post time. Passengers and seat count are not in
 * the JSON and are filled by their setters. copy() makes a new instance from the JSON-derived
 * fields and calls User.copy() for the user.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RideOrder implements Serializable {
    private String orderId;
    private String startPoint;
    /**
     * Boxed Double, so the no-arg constructor leaves the coordinates null, while the JSON
     * constructor stores -1 for a missing coordinate.
     */
    private Double fromLongitude;
    private Double fromLatitude;
    private String destination;
    private Double arriveLongitude;
    private Double arriveLatitude;
    private String phone;
    private int type;
    private User user;
    private long startTime;
    private long time;
    private ArrayList passengers;
    private int seatCount;
    private String content;

    public RideOrder() {

    }

    public RideOrder(JSONObject o) throws JSONException {
        orderId = o.getString("id");
        startPoint = o.getString("startingPoint");
        // A missing coordinate becomes -1 through the default passed to JsonUtil.optDouble,
        // autoboxed to Double.
        fromLongitude = JsonUtil.optDouble(o, "fromAddrLongitude", -1);
        fromLatitude = JsonUtil.optDouble(o, "fromAddrLatitude", -1);
        destination = o.getString("destination");
        arriveLongitude = JsonUtil.optDouble(o, "arriveAddrLongitude", -1);
        arriveLatitude = JsonUtil.optDouble(o, "arriveAddrLatitude", -1);
        phone = o.getString("phone");
        type = o.getInt("type");
        user = new User(o.getJSONObject("user"));
        // startTime and time are two separate required keys, each parsed by
        // DateFormatUtil.parseCompactDateTime.
        startTime = DateFormatUtil.parseCompactDateTime(o.getString("startTime"));
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        content = JsonUtil.optString(o, "content");
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * seatCount has no JSON source; it stays 0 until this is called.
     */
    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * passengers has no JSON source; it stays null until this is called.
     */
    public void setPassengers(ArrayList passengers) {
        this.passengers = passengers;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getDestination() {
        return destination;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime() {
        return time;
    }

    public ArrayList getPassengers() {
        return passengers;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public String getContent() {
        return content;
    }

    /**
     * Copies the fields the JSON constructor sets. passengers and seatCount are not copied, so on
     * the copy they are null and 0 until set again.
     */
    public RideOrder copy() {
        RideOrder d = new RideOrder();
        d.orderId = orderId;
        d.startPoint = startPoint;
        d.fromLongitude = fromLongitude;
        d.fromLatitude = fromLatitude;
        d.destination = destination;
        d.arriveLongitude = arriveLongitude;
        d.arriveLatitude = arriveLatitude;
        d.phone = phone;
        d.type = type;
        d.startTime = startTime;
        d.time = time;
        d.content = content;
        // Calls copy() on the user, so an instance built by the no-arg constructor, whose user is
        // null, throws NullPointerException here.
        d.user = user.copy();
        return d;
    }
}
