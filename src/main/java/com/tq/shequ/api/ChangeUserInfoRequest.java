/*
 * Sends profile changes for a session: sid always, nickName only when it is non-empty, and a logo
 * bitmap only when one is given, so a caller can change either field alone. The reply is parsed
 * into a ChangeUserInfoResponse by parse, which parseResponse reuses.
 */
package com.tq.shequ.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;
import com.tq.utils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoRequest  extends BaseRequest {
    
    private final String sid;
    private final String nickName;
    private final Bitmap logo;

    public ChangeUserInfoRequest(String sid, String nickName, Bitmap logo) {
        super("/changeUserInfo");
        this.sid = sid;
        this.nickName = nickName;
        this.logo = logo;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        // TextUtils.isEmpty treats both null and "" as empty, so no nickName key is sent in either
        // case.
        if(!TextUtils.isEmpty(nickName)){
            params.put("nickName", nickName);
        }
        if(logo!=null) {
            StringBuilder sb = new StringBuilder();
            // The upload name is built from the bitmap size; for example, a 120 by 80 bitmap gives
            // "120X80.png".
            sb.append(logo.getWidth()).append("X").append(logo.getHeight()).append(".png");
            
            params.put("logo", BitmapUtils.encodeBitmap(logo), sb.toString());
        }
        
        return params;
    }
    
    public ChangeUserInfoResponse parse(JSONObject json) {
        ChangeUserInfoResponse response = null;
        try {
            response = new ChangeUserInfoResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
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
