/*
 * Asks for one page of parcels for a session by sending sid, pageSize and lastId, and parses the
 * reply into an ExpressListResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 代取快递列表 请求
 */
public class ExpressListRequest extends BaseRequest {

    private final String sid;
    private final int pageSize;
    private final String lastId;

	public ExpressListRequest(String sid, int pageSize ,String lastId) {
		super("/expressList");
		this.sid = sid;
		this.pageSize = pageSize;
		this.lastId = lastId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		// pageSize is sent as a decimal string, while lastId is handed to put unchanged.
		params.put("pageSize", String.valueOf(pageSize));
		params.put("lastId", lastId);
		return params;
	}
	
	public ExpressListResponse parse(JSONObject json) {
	    ExpressListResponse response = null;
        try {
            response = new ExpressListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
	}
	
	@Override
	public int getMethod() {
	    // Returns 2, the same method value used by the other sid-based list requests here;
	    // priority keeps the base default.
	    return 2;
	} 

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
}
