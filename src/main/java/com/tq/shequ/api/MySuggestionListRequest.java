/*
 * Requests a page of the session's suggestions after lastId and parses the reply into a
 * MySuggestionListResponse. It returns null when that constructor throws a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MySuggestionListRequest extends BaseRequest {
    
    private final String sid;
    private final int pageSize;
    private final String lastId;

    public MySuggestionListRequest(String sid, int pageSize, String lastId) {
        super("/mySuggestionList");

        this.sid = sid;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("pageSize", String.valueOf(pageSize));
        // No check is made here on sid or lastId; pageSize goes out as decimal text, e.g. 15
        // becomes "15".
        params.put("lastId", lastId);

        return params;
    }
    
    public MySuggestionListResponse parseMySuggestionList(JSONObject json) { 
        try {
            return new MySuggestionListResponse(this, json);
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
        return parseMySuggestionList(json);
    }
}
