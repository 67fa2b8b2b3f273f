/*
 * Holds one order record from JSON: id, order code, creation date and status code. All four keys
 * are required. The date string is turned into a long through DateFormatUtil.parseCompactDateTime.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.DateFormatUtil;

public class OrderRecord implements Serializable {
    private String id;
    private String orderCode; //单号
    private long createDate;  //创建日期
    private int currentStatus;  //状态

    public OrderRecord(JSONObject o) throws JSONException {
        id = o.getString("id");
        orderCode = o.getString("orderCode");
        createDate = DateFormatUtil.parseCompactDateTime(o.getString("createDate"));
        currentStatus = o.getInt("currentStatus");
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }
}
