/*
 * Reads one page of a carpool floor's replies. On a zero code each element of "floorReplys"
 * becomes a FloorReply2 in order and the floor's total reply count is read; any other code leaves
 * replies null and replyNum 0.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的拼车楼层回复列表
 */
public class FloorReplyListResponse extends BasicResponse {

    final FloorReplyListRequest request;

    public final ArrayList<FloorReply2> replies;
    public final int replyNum;//楼层的总跟帖数

    public FloorReplyListResponse(FloorReplyListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        // A zero code always gives a list (empty when "floorReplys" is absent) and needs replyNum.
        if(this.code==0){
            replies = new ArrayList<FloorReply2>();

            final JSONArray array = JsonUtil.optJSONArray(json, "floorReplys");
            if(array != null&& array.length()>0) {
                for(int i=0;i<array.length();i++) {
                    replies.add(new FloorReply2(array.getJSONObject(i)));
                }
            }
            // getInt throws when replyNum is missing, so the whole response fails to build and
            // FloorReplyListRequest.parse returns null, even if replies were already read.
            replyNum = json.getInt("replyNum");
        }else {
            replies = null;
            replyNum = 0;
        }
    }

}
