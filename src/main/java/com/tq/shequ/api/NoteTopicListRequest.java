/*
 * Requests a page of topics for a garden and group, along with a search term and a lastModified
 * value, and parses the reply into a NoteTopicListResponse. It sends no sid, and its method and
 * priority come from BaseRequest.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Topic列表
 */
public class NoteTopicListRequest extends BaseRequest {

    private final String gardenId;
    private final String groupId;
    private final int pageSize;
    private final String lastModified;
    private final String search;

    public NoteTopicListRequest(String gardenId, String groupId, int pageSize, String lastModified, String search) {
        super("/noteTopicList");
        this.gardenId = gardenId;
        this.groupId = groupId;
        this.pageSize = pageSize;
        this.lastModified = lastModified;
        this.search = search;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // Each value goes to put as given except pageSize, which becomes a decimal string (10
        // becomes "10"). No null or empty check is made here, unlike the nickName check in
        // ChangeUserInfoRequest.
        params.put("gardenId", gardenId);
        params.put("groupId", groupId);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastModified", lastModified);
        params.put("search", search);

        return params;
    }

    public NoteTopicListResponse parse(JSONObject json) {
        NoteTopicListResponse response = null;
        try {
            response = new NoteTopicListResponse(this, json);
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
