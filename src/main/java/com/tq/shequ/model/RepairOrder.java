/*
 * Holds a summary repair order from JSON: order number, status code, garden, address and time are
 * required, while statusDesc and the image are optional. The image is parsed only when present, so
 * getImage can return null. addr is stored but has no getter.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

/**
 * 报修单
 *
 */
public class RepairOrder implements Serializable {
    private String id;
    private String orderNo;
    private String gardenName;
    private String addr;
    private long time;

    // 状态
    private int status;
    private String statusDesc;
    private Image image;

    public RepairOrder(JSONObject o) throws JSONException {
        id = o.getString("id");
        orderNo = o.getString("orderNo");
        // The status is kept as a raw int; the readable statusDesc is a separate optional key, not
        // derived from this value.
        status = o.getInt("status");
        gardenName = o.getString("gardenName");
        addr = o.getString("addr");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        statusDesc = JsonUtil.optString(o, "statusDesc");

        // When the "image" object is absent the field stays null.
        JSONObject img = JsonUtil.optJSONObject(o, "image");
        if (img != null)
            image = new Image(img);
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public String getGardenName() {
        return gardenName;
    }

    public long getTime() {
        return time;
    }

    public Image getImage() {
        return image;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
