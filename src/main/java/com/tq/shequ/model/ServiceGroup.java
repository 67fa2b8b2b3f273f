/*
 * Holds one service group: its id and name read from JSON, both required, and a sort position
 * passed in by the caller. groupId is stored but has no getter.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGroup implements Serializable {
    private long groupId;
    private String groupName;
    private int sortOrder;

    public ServiceGroup() {

    }

    public ServiceGroup(JSONObject o, int sortOrder) throws JSONException {
        groupId = o.getLong("id");
        groupName = o.getString("groupName");

        this.sortOrder = sortOrder;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }
}
