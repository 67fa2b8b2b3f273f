/*
 * Requests the board list for a garden by gardenId with no session, and parses the reply into a
 * NoteGroupListResponse. getMethod and getPriority are not overridden, so both come from
 * BaseRequest.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 根据小区ID获取小区主版列表(对应发帖列表)
 */
public class NoteGroupListRequest extends BaseRequest {

    private final String gardenId;

    public NoteGroupListRequest(String gardenId) {
        super("/noteGroupList");
        this.gardenId = gardenId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("gardenId", gardenId);
        return params;
    }

    public NoteGroupListResponse parse(JSONObject json) {
        NoteGroupListResponse response = null;
        try {
            // Returns null, after printing the trace, if the response constructor throws.
            response = new NoteGroupListResponse(this, json);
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
