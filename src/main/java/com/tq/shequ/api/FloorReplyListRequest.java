/*
 * Builds the request for one page of replies under a carpool floor. It sends the floor id, the
 * page size, the id of the last reply held and a direction code, and parse turns the reply JSON
 * into a FloorReplyListResponse.
 */
package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 拼车Floor回复列表
 */
public class FloorReplyListRequest extends BaseRequest {

    private final String carpoolFloorId;
    private final int pageSize;
    private final String lastId;
    private final int direction;

    /**
     * Same paging as NoteFloorReplyListRequest: -1 without a floor id or on a full load, 0 on
     * refresh, otherwise 1.
     */
    public FloorReplyListRequest(String carpoolFloorId, int pageSize, String lastId, boolean refresh, boolean fullLoad) {
        super("/carpoolFloorReplyList");
        this.carpoolFloorId = carpoolFloorId;
        this.pageSize = pageSize;
        this.lastId = lastId;

        // The empty-id test comes first, so it wins over both flags. For example, a set id with
        // refresh true and fullLoad true gives -1, with refresh true and fullLoad false gives 0,
        // and with refresh false gives 1 whatever fullLoad is.
        if(TextUtils.isEmpty(carpoolFloorId))
            direction =-1;
        else if(refresh)
            direction =fullLoad?-1:0;
        else
            direction =1;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("carpoolFloorId", carpoolFloorId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastId", lastId);
        // pageSize and direction go out as decimal strings, while lastId is passed exactly as the
        // caller gave it.
        params.put("direction", String.valueOf(direction));

        return params;
    }

    /**
     * Null when the reply JSON cannot be parsed. The exception is only printed.
     */
    public FloorReplyListResponse parse(JSONObject json) {
        FloorReplyListResponse response = null;
        try {
            response = new FloorReplyListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        // Because this delegates to parse, callers of parseResponse get null rather than an
        // exception when the reply cannot be read.
        return parse(json);
    }
}
