/*
 * Builds the request for one page of carpool topics. The constructor keeps the filter and paging
 * values, buildParams adds them to the base params, and parseResponse turns the reply JSON into a
 * TopicListResponse, or null when parsing throws a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 拼车Topic列表
 */
public class TopicListRequest extends BaseRequest {

    private final String gardenId;
    private final int pageSize;
    private final String lastModified;
    private final int type;
    private final String search;

    /**
     * type: 0 all, 1 passengers, 2 drivers. lastModified is the compact time of the last item
     * loaded (null for the first page); search is a keyword or null.
     */
    public TopicListRequest(String gardenId, int pageSize, String lastModified, int type, String search) {
        super("/carpoolTopicList");
        this.gardenId = gardenId;
        this.pageSize = pageSize;
        this.lastModified = lastModified;
        this.type = type;
        this.search = search;
    }

    @Override
    public RequestParams buildParams() {
        // Starting from the base params keeps the shared ones; the list filters are added on top.
        RequestParams params = super.buildParams();
        params.put("gardenId", gardenId);
        // Numbers go out as decimal strings, so a page of 20 driver topics sends pageSize "20" and
        // type "2".
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastModified", lastModified);
        params.put("type", String.valueOf(type));
        params.put("search", search);

        return params;
    }

    public TopicListResponse parse(JSONObject json) {
        TopicListResponse response = null;
        try {
            response = new TopicListResponse(this, json);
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
