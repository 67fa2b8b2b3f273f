/*
 * Holds the full detail of one repair order from JSON. It has required contact, address, time,
 * number and status fields, plus optional parts that stay at their defaults when missing: image
 * list, repair persons, rejection reason, evaluation, cost and queue position. Lists stay null
 * unless their arrays are non-empty. setStatus lets a caller change the status after parsing
 * without reloading.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

public class RepairOrderDetail implements Serializable {
    private String gardenName;
    private String gardenPhone;
    private String addr;
    private long time;
    private String userPhone;
    private String orderNo;
    private int status;
    private String desc;
    private ArrayList images;
    private String rejectReason; //拒绝原因
    private ArrayList persons; //维修人
    private int costNum; //费用
    private String costInfo; //费用详情

	// 评分
    private int qualityScore;
    private int attitudeScore;
    private int speedScore;
    private String evalContent;

    //排队
    private int queueNo; //排队数

    /**
     * Leaves every field at its default: strings and lists null, numbers 0.
     */
    public RepairOrderDetail() {

    }

    public RepairOrderDetail(JSONObject o) throws JSONException {
        gardenName = o.getString("gardenName");
        gardenPhone = o.getString("gardenPhone");
        userPhone = o.getString("userPhone");
        addr = o.getString("addr");
        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        orderNo = o.getString("orderNo");
        status = o.getInt("status");
        // Optional, unlike the required fields read above with getString.
        desc = JsonUtil.optString(o, "desc");

        //图片列表
        JSONArray imgArray = JsonUtil.optJSONArray(o, "imgs");
        // images is created only for a non-empty array; otherwise getImages returns null.
        if (imgArray != null && imgArray.length() > 0) {
            int count = imgArray.length();
            images = new ArrayList();
            for (int i = 0; i < count; i++) {
                images.add(new Image(imgArray.getJSONObject(i)));
            }
        }

        rejectReason = JsonUtil.optString(o, "rejectReason");

        //维修人信息
        JSONArray array = JsonUtil.optJSONArray(o, "maintenPersons");
        // Each repair person element becomes a ContactInfo, read from the "maintenPersons" key.
        if (array != null && array.length() > 0) {
            persons = new ArrayList();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                persons.add(new ContactInfo(array.getJSONObject(i)));
            }
        }

        //评价
        JSONObject evaluateInfo = JsonUtil.optJSONObject(o, "evaluateInfo");
        // When evaluateInfo is absent the three scores stay 0 and evalContent stays null. When it
        // is present, all three scores are required: {"qualityScore":5,"attitudeScore":4} with no
        // speedScore throws JSONException and the whole detail fails to build.
        if (evaluateInfo != null) {
            qualityScore = evaluateInfo.getInt("qualityScore");
            attitudeScore = evaluateInfo.getInt("attitudeScore");
            speedScore = evaluateInfo.getInt("speedScore");
            // Only the evaluation text is optional inside evaluateInfo.
            evalContent = JsonUtil.optString(evaluateInfo, "content");
        }

        costInfo = JsonUtil.optString(o, "costInfo");
        // A missing costNum becomes 0, so 0 cannot be told apart from an absent cost.
        costNum = JsonUtil.optInt(o, "costNum", 0);
        // A missing queueNo also becomes 0, the same value a zero queue position would give.
        queueNo = JsonUtil.optInt(o, "queueNo", 0);
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Changes only the local copy. Other fields such as rejectReason or the evaluation are not
     * touched.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getGardenName() {
        return gardenName;
    }

    public String getGardenPhone() {
        return gardenPhone;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getAddr() {
        return addr;
    }

    public long getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList getImages() {
        return images;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public ArrayList getPersons() {
        return persons;
    }

    public int getCostNum() {
        return costNum;
    }

    public String getCostInfo() {
        return costInfo;
    }

    public int getQualityScore() {
        return qualityScore;
    }

    public int getAttitudeScore() {
        return attitudeScore;
    }

    public int getSpeedScore() {
        return speedScore;
    }

    public String getEvalContent() {
        return evalContent;
    }

    public int getQueueNo() {
        return queueNo;
    }
}
