/*
 * Parses a vehicle violation detail reply. When the base code is 0, the carViolation object is
 * read through JsonUtil.optJSONObject and wrapped in a PropertyComplaint; any other code leaves
 * carViolation null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleViolationDetailResponse extends BasicResponse {

    final VehicleViolationDetailRequest request;
    public final PropertyComplaint carViolation;

    public VehicleViolationDetailResponse(VehicleViolationDetailRequest request, JSONObject json)
            throws JSONException {
        super(json);

        this.request = request;

        if (code == 0) {
            carViolation = new PropertyComplaint(JsonUtil.optJSONObject(json, "carViolation"));
        } else {
            carViolation = null;
        }
    }
}
