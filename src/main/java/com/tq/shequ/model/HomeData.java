/*
 * Gathers the home screen data from one JSON object: two required counts, three optional lists
 * (banners, recommended notices, user-comment dynamics) and two optional products. Each list is
 * created only when its array exists and is non-empty, so a getter can return null and callers
 * must check for it. updateTime is not read from JSON and stays 0 until setUpdateTime is called.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;

public class HomeData implements Serializable {
    private ArrayList adList;
    private List dynamics;
    private ArrayList recommends;
    private int expressNum;
    private int noteNum;
    private Commodity hotProduct;
    private Commodity saleProduct;
    private long updateTime;

    public HomeData() {

    }

    public HomeData(JSONObject o) throws JSONException {
        expressNum = o.getInt("expressNum");
        noteNum = o.getInt("noteNum");

        // adList stays null when the array is absent or empty; it is never an empty list.
        JSONArray array = JsonUtil.optJSONArray(o, "adList");
        if (array != null && array.length() > 0) {
            adList = new ArrayList();
            int len = array.length();
			for (int i = 0; i < len; i++) {
				// Elements are cast straight to JSONObject, so an element of another kind throws
				// ClassCastException, where getJSONObject in the loops below would throw
				// JSONException instead.
				JSONObject a = (JSONObject) array.get(i);
				Banner banner = new Banner(a);
				adList.add(banner);
			}
        }

        array = JsonUtil.optJSONArray(o, "recommends");
        if (array != null && array.length() > 0) {
            recommends = new ArrayList();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Notice n = new Notice(array.getJSONObject(i));
                recommends.add(n);
            }
        }

        // The list is read from the "dynamicsList" key, not "dynamics", and each element becomes a
        // UserComment.
        array = JsonUtil.optJSONArray(o, "dynamicsList");
        if (array != null && array.length() > 0) {
            dynamics = new ArrayList();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                UserComment comment = new UserComment(array.getJSONObject(i));
                dynamics.add(comment);
            }
        }

        // Each product is parsed only when its object is present; otherwise the field stays null.
        JSONObject obj = JsonUtil.optJSONObject(o, "hotProduct");
        if (obj != null)
            hotProduct = new Commodity(obj);
        obj = JsonUtil.optJSONObject(o, "saleProduct");
        if (obj != null)
            saleProduct = new Commodity(obj);
    }
    
    /**
     * @return the adList
     */
    public ArrayList getAdList() {
        return adList;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(long updateTime) {
        // Set by the caller; the JSON constructor never assigns this field.
        this.updateTime = updateTime;
    }

    public ArrayList getRecommends() {
        return recommends;
    }

    public int getExpressNum() {
        return expressNum;
    }

    public int getNoteNum() {
        return noteNum;
    }

    public List getDynamics() {
        return dynamics;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
