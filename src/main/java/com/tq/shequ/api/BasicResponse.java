/*
 * Base reply type: logs the raw JSON, then reads the required code and msg keys. A missing key
 * throws JSONException, which the request classes turn into a null result.
 */
package com.tq.shequ.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponse {
    public final int code;
    public final String message;

    public BasicResponse(JSONObject json)
            throws JSONException {
        Log.e("BasicResponse", "" + json.toString());
        code = json.getInt("code");
        message = json.getString("msg");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status = " + code).append(" ");
        sb.append("msg = " + message).append(" ");
        return sb.toString();
    }
}
