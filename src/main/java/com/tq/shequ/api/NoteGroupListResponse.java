/*
 * Reads TopicGroup items from the groups array into a list created with the object, so groups is
 * never null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.TopicGroup;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 返回的小区论坛主版列表
 */
public class NoteGroupListResponse extends BasicResponse {

    final NoteGroupListRequest request;

    public final ArrayList<TopicGroup>groups = new ArrayList<TopicGroup>();

    public NoteGroupListResponse(NoteGroupListRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        // code is not checked, unlike most responses here: groups are read whenever the array is
        // present, and otherwise the list stays empty.
        final JSONArray array = JsonUtil.optJSONArray(json, "groups");
        if(array != null && array.length() >0){
            for(int i=0;i<array.length();i++){
                groups.add(new TopicGroup(array.getJSONObject(i)));
            }
        }
    }



}
