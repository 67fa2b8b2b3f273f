/*
 * Parses one page of replies within a floor: FloorReply items from the floorReplys array plus the
 * required replyNum total. On a nonzero code the list is null and replyNum is 0; on code 0 a
 * missing array gives an empty list.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.FloorReply;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的楼层回复列表
 */
public class NoteFloorReplyListResponse extends BasicResponse {

    final NoteFloorReplyListRequest request;

    public final ArrayList<FloorReply>floorReplys;
    public final int replyNum;//楼层的总跟帖数

    public NoteFloorReplyListResponse(NoteFloorReplyListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if(this.code==0){
            floorReplys = new ArrayList<FloorReply>();

            final JSONArray array = JsonUtil.optJSONArray(json, "floorReplys");
            if(array != null&& array.length()>0) {
                for(int i=0;i<array.length();i++) {
                    floorReplys.add(new FloorReply(array.getJSONObject(i)));

                }
            }
            // getInt throws if replyNum is absent, which throws away the replies already parsed
            // above.
            replyNum = json.getInt("replyNum");

        }else {
            floorReplys = null;
            replyNum = 0;
        }

    }



}
