/*
 * Parses a topic's floors into Reply items from the floors array, together with the required
 * replyNum, for a NoteFloorListRequest. On a nonzero code floors is null and replyNum is 0.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Reply;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的小区论坛副版的楼层列表
 */
public class NoteFloorsResponse extends BasicResponse {

    final NoteFloorListRequest request;

    public final ArrayList<Reply>floors;
    public final int replyNum;//主题的总跟帖数

    public NoteFloorsResponse(NoteFloorListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        if(this.code==0){
            floors = new ArrayList<Reply>();
            final JSONArray array = JsonUtil.optJSONArray(json, "floors");
            if(array != null&& array.length()>0) {
                for(int i=0;i<array.length();i++) {
                    floors.add(new Reply(array.getJSONObject(i)));
                }
            }
            // Required when code is 0; getInt throws if it is missing, and the floors read above
            // are lost.
            replyNum = json.getInt("replyNum");
        }else {
            floors = null;
            replyNum = 0;
        }
    }



}
