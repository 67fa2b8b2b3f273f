package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Floor回复列表
 */
public class NoteFloorReplyListRequest extends BaseRequest {

    private final String noteFloorId;
    private final int pageSize;
    private final String lastId;
    private final int direction;

    /**
     * An empty or null floor id forces -1 whatever the flags say. For example, ("12",
     * refresh=true, fullLoad=false) sends 0, and refresh=false sends 1 regardless of fullLoad.
     */
    public NoteFloorReplyListRequest(String noteFloorId, int pageSize, String lastId,boolean refresh,boolean fullLoad) {
        super("/noteFloorReplyList");
        this.noteFloorId = noteFloorId;
        this.pageSize = pageSize;
        this.lastId = lastId;

        // -1 without a floor id or on a full load, 0 on refresh, otherwise 1
        if(TextUtils.isEmpty(noteFloorId))
            direction =-1;
        else if(refresh)
            direction =fullLoad?-1:0;
        else
            direction =1;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("noteFloorId", noteFloorId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastId", lastId);
        params.put("direction", String.valueOf(direction));

        return params;
    }

    /**
     * Null when the reply JSON cannot be parsed. The exception is only printed.
     */
    public NoteFloorReplyListResponse parse(JSONObject json) {
        NoteFloorReplyListResponse response = null;
        try {
            response = new NoteFloorReplyListResponse(this, json);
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
