/*
 * Parses one page of carpool topics: each element of "carpoolTopics" becomes a RideOrder, in the
 * order the server sent them.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的拼车Topic
 */
public class TopicListResponse extends BasicResponse {

    final TopicListRequest request;

    public final ArrayList<RideOrder> topics = new ArrayList<RideOrder>();

    public TopicListResponse(TopicListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        // topics is never null: an error code or an absent array leaves it empty.
        if (this.code == 0) {
            final JSONArray array = JsonUtil.optJSONArray(json, "carpoolTopics");
            if(array != null && array.length() >0){
                for(int i=0;i<array.length();i++){
                    // A single malformed element throws out of the constructor, so
                    // TopicListRequest.parse returns null and the topics read before it are lost
                    // too.
                    topics.add(new RideOrder(array.getJSONObject(i)));
                }
            }
        }
    }

}
