/*
 * Reads the id of a newly created carpool topic from the reply, but only when the base code is 0;
 * otherwise topicId stays null.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarpoolTopicResponse extends BasicResponse {

    final AddCarpoolTopicRequest request;
    
    public final String topicId;

    public AddCarpoolTopicResponse(AddCarpoolTopicRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        if (code == 0) {
            topicId = json.getString("id");
        } else {
            topicId = null;
        }
    }
}
