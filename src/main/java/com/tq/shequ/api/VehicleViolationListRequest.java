/*
 * Requests a page of vehicle violations for a garden after lastId and parses the reply into a
 * PublicReportResponse. It returns null when that constructor throws a JSONException.
 */
package com.tq.shequ.api;

import android.util.Log;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleViolationListRequest extends BaseRequest {

    private final int pageSize;
    private final String lastId;
    private final String gardenId;

    public VehicleViolationListRequest(String gardenId, int pageSize, String lastId) {
        super("/vehicleViolationList");
        this.pageSize = pageSize;
        this.lastId = lastId;
        this.gardenId = gardenId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();

        params.put("gardenId", gardenId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastId", lastId);
        // Each call to buildParams writes the full parameter set to the Android log at info level,
        // under the tag debug.
        Log.i("debug", params.toString());
        return params;
    }

    public PublicReportResponse parseVehicleViolationList(JSONObject json) {
        try {
            return new PublicReportResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseVehicleViolationList(json);
    }
}
