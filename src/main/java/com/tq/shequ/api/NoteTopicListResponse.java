/*
 * Reads Topic items from the noteTopics array into a list created with the object, so noteTopics
 * is never null. code is not checked, so a reply without the array leaves the list empty.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Topic;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的Topic
 */
public class NoteTopicListResponse extends BasicResponse {

    final NoteTopicListRequest request;

    public final ArrayList<Topic> noteTopics = new ArrayList<Topic>();

    public NoteTopicListResponse(NoteTopicListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        final JSONArray array = JsonUtil.optJSONArray(json, "noteTopics");
        if(array != null && array.length() >0){
            for(int i=0;i<array.length();i++){
                // Each element must be a JSON object, or getJSONObject throws and parse returns
                // null.
                noteTopics.add(new Topic(array.getJSONObject(i)));
            }
        }
    }



}
