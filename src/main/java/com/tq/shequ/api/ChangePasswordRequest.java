/*
 * Sends a password change for a session by adding sid, the old password and the new password to
 * the base parameters. The reply is read as a plain BasicResponse with no extra fields.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseRequest {
    
    private final String sid;
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordRequest(String sid, String oldPassword,
            String newPassword) {
        super("/changePassword");
        this.sid = sid;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public RequestParams buildParams() {
        // Starts from the base class parameters, so any shared fields stay in place, then adds the
        // three values.
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return params;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        // Stays null when the BasicResponse constructor throws JSONException; the trace is printed
        // and the caller must check for null.
        BasicResponse response = null;
        try {
            response = new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
