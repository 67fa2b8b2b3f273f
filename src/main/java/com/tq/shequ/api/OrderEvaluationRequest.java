/*
 * Describes the order-review call: an order code, two order-level scores, and three product arrays
 * for ids, quality scores and review texts. buildParams passes the id and text arrays to
 * RequestParams as arrays but joins the quality scores into one comma-separated string itself.
 * parseResponse wraps the reply in an OrderEvaluationResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价接口
 */
public class OrderEvaluationRequest extends BaseRequest {
    private final String sid;
    //订单号
    private final String orderCode;
    //物流评分
    private int speedScore;
    //服务评分
    private int attitudeScore;
    //商品id
    private final String[] productIds;
    //商品评分
    private final int[] qualityScores;
    //商品评价内容
    private final String[] contents;

    public OrderEvaluationRequest(String sid, String orderCode, int speedScore, int attitudeScore, String[] productIds, int[] qualityScores, String[] contents) {
        super("/orderEvaluation");
        this.sid = sid;
        this.orderCode = orderCode;
        this.speedScore = speedScore;
        this.attitudeScore = attitudeScore;
        this.productIds = productIds;
        this.qualityScores = qualityScores;
        this.contents = contents;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        p.put("orderCode", orderCode);
        p.put("speedScore", String.valueOf(speedScore));
        p.put("attitudeScore", String.valueOf(attitudeScore));
        // Handed over as a String array, unlike qualityScores below.
        p.put("productIds", productIds);
        // Joins the scores with commas, placing a separator before every element but the first.
        // For example, {5, 4, 3} gives "5,4,3", a single score 5 gives "5", and an empty array
        // gives an empty string. A null array throws NullPointerException here.
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        for (int s : qualityScores) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append(s);
        }
        p.put("qualityScores", sb.toString());
        p.put("contents", contents);
        return p;
    }

    public OrderEvaluationResponse parseResponse(JSONObject json) {
        OrderEvaluationResponse r = null;
        try {
            r = new OrderEvaluationResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
