/*
 * Requests products by gardenId without a session, and parses the reply into a
 * ProductListResponse, passing this request to its constructor. Method and priority are left to
 * BaseRequest.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSurroundProductRequest extends BaseRequest {

    private final String gardenId;

    public GetSurroundProductRequest(String gardenId) {
        super("/getSurroundProduct");
        this.gardenId = gardenId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("gardenId", gardenId);
        return params;
    }

    public ProductListResponse parse(JSONObject json) {
        ProductListResponse response = null;
        try {
            // Any JSONException from the constructor leaves null as the result.
            response = new ProductListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
}
