/*
 * Holds one parcel from a details reply; the ExpressParcel is read from the top-level reply object
 * itself rather than from a nested key, and it stays null on a nonzero code.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.model.ExpressParcel;

/**
 * 代取快递详情 响应
 */
public class ExpressInfoResponse extends BasicResponse {

    final ExpressInfoRequest request;
    public final ExpressParcel express;

    public ExpressInfoResponse(ExpressInfoRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if(this.code==0){
            express = new ExpressParcel(json);
        }else {
            express = null;
        }
    }

}
