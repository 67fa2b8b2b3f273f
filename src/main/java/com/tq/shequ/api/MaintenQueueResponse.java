/*
 * Parses the maintenQueues array of a queue reply into RepairTask objects when code is 0. The list
 * is empty if the array is missing or empty and null for any other code, so callers must tell
 * those two cases apart.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.RepairTask;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenQueueResponse extends BasicResponse {

    final MaintenQueueRequest request;

    public final ArrayList maintenQueues;

    public MaintenQueueResponse(MaintenQueueRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;

        if (code == 0) {
            maintenQueues = new ArrayList();
            JSONArray queueArray = JsonUtil.optJSONArray(json, "maintenQueues");
            // Returning here is allowed because the final list was already assigned above.
            if (queueArray == null || queueArray.length() <= 0)
                return;

            for (int idx = 0; idx < queueArray.length(); idx++) {
                RepairTask item = new RepairTask(queueArray.getJSONObject(idx));
                maintenQueues.add(item);
            }
        } else {
            maintenQueues = null;
        }
    }

}
