/*
 * Fetches one vehicle violation by id and parses the reply into a VehicleViolationDetailResponse,
 * returning null when that constructor throws a JSONException. It overrides neither getMethod nor
 * getPriority, so the base defaults apply.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleViolationDetailRequest extends BaseRequest {

    private final String vehicleViolationId;

    public VehicleViolationDetailRequest(String vehicleViolationId) {
        super("/vehicleViolationDetail");
        this.vehicleViolationId = vehicleViolationId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // The id is sent as given, with no null check here.
        params.put("vehicleViolationId", vehicleViolationId);
        return params;
    }

    public VehicleViolationDetailResponse parseVehicleViolationDetail(JSONObject json) {
        try {
            return new VehicleViolationDetailResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseVehicleViolationDetail(json);
    }
}
