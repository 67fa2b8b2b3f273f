/*
 * Holds one parcel read from JSON: tracking number, carrier, arrival time, status code, pickup
 * password, garden, box and address. All keys except addr are required, so a missing one makes the
 * constructor throw JSONException. copy() builds a second instance with the same field values.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

public class ExpressParcel implements Serializable {
    private String parcelId; // 物流Id
    private String expressNo; // 物流单号
    private String companyName; // 快递公司
    private long time; // 到货时间
    private int status;//包裹状态
    private String password; //取件密码
    private String gardenName; // 花园名
    private String boxNo; // 格口
    private String address; // 地址

    public ExpressParcel() {

    }

    public ExpressParcel(JSONObject o) throws JSONException {
        parcelId = o.getString("id");
        expressNo = o.getString("expressNo");
        companyName = o.getString("comName");
        // The status is taken from the "expressStatus" key as a raw int; no range is checked here.
        status = o.getInt("expressStatus");
        password = o.getString("recipientPassword");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        gardenName = o.getString("gardenName");
        boxNo = o.getString("boxNo");
        // The address is the only optional key; it goes through JsonUtil.optString instead of
        // getString.
        address = JsonUtil.optString(o, "addr");
    }

    public String getParcelId() {
        return parcelId;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Copies each of the nine fields into a new instance. The String fields are shared, not
     * duplicated, which is harmless because String is immutable and every other field is a
     * primitive.
     */
    public ExpressParcel copy() {
        ExpressParcel p = new ExpressParcel();
        p.parcelId = parcelId;
        p.expressNo = expressNo;
        p.password = password;
        p.companyName = companyName;
        p.time = time;
        p.status = status;
        p.gardenName = gardenName;
        p.boxNo = boxNo;
        p.address = address;

        return p;
    }
}
