/*
 * Reads an optional nested version object from a successful reply and announces it with an
 * app-local broadcast when it is present. version is null when code is not 0 or when the object is
 * absent.
 */
package com.tq.shequ.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.VersionInfo;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionResponse extends BasicResponse {

    final ClientVersionRequest request;

    public final VersionInfo version;

    public ClientVersionResponse(ClientVersionRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if(this.code==0){
            final JSONObject versionJson = JsonUtil.optJSONObject(json, "version");
            if (versionJson == null) {
                this.version = null;
            } else {
                this.version = new VersionInfo(versionJson);
                
                // Sent from inside the constructor, so it fires on every parse of a reply that
                // carries a version, before the response reaches the caller; the intent carries no
                // extras.
                LocalBroadcastManager.getInstance(ShequApplication.getInstance())
                .sendBroadcast(new Intent("tianque.intent.action.newVersion"));
            }
        }else {
            this.version = null;
        }

    }

}
