/*
 * Builds the call that creates a carpool topic for a garden, sending start and end places with
 * their coordinates, a phone, a start time, a remark and a type. The constructor copies its twelve
 * arguments into final fields, and buildParams writes each one as a string parameter.
 * parseResponse yields an AddCarpoolTopicResponse whose topicId holds the new topic's id.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolTopicRequest extends BaseRequest {
    
    private final String sid;
    private final String gardenId;
    private final String startingPoint;
    private final Double fromLongitude;
    private final Double fromLatitude;
    private final String destination;
    private final Double arriveLongitude;
    private final Double arriveLatitude;
    private final String phone;
    private final String startTime;
    private final String remark;
    private final int type;

    /**
     * Argument order differs from field order: remark and type come before startTime, so callers
     * must pass them in that order.
     */
    public AddCarpoolTopicRequest(String sid, String gardenId, String startingPoint, Double fromLongitude,
            Double fromLatitude, String destination, Double arriveLongitude, Double arriveLatitude, String phone,
            String remark, int type, String startTime) {
        super("/addCarpoolTopic");

        this.sid = sid;
        this.gardenId = gardenId;
        this.startingPoint = startingPoint;
        this.fromLongitude = fromLongitude;
        this.fromLatitude = fromLatitude;
        this.destination = destination;
        this.arriveLongitude = arriveLongitude;
        this.arriveLatitude = arriveLatitude;
        this.phone = phone;
        this.startTime = startTime;
        this.remark = remark;
        this.type = type;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("gardenId", gardenId);
        params.put("startingPoint", startingPoint);
        // The coordinate fields are boxed Doubles, so String.valueOf takes its Object overload:
        // 31.5 becomes "31.5" and a null coordinate is sent as the text "null".
        params.put("fromAddrLongitude", String.valueOf(fromLongitude));
        params.put("fromAddrLatitude", String.valueOf(fromLatitude));
        params.put("destination", destination);
        params.put("arriveAddrLongitude", String.valueOf(arriveLongitude));
        params.put("arriveAddrLatitude", String.valueOf(arriveLatitude));
        params.put("phone", phone);
        params.put("startTime", startTime);
        params.put("remark", remark);
        // type is an int, so it is sent as its decimal text, e.g. 1 becomes "1".
        params.put("type", String.valueOf(type));
        
        return params;
    }
    
    public AddCarpoolTopicResponse parseAddCarpoolTopic(JSONObject json) { 
        try {
            return new AddCarpoolTopicResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getMethod() {
        return 2;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseAddCarpoolTopic(json);
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
}
