/*
 * Holds a commodity record read from a JSON object, including a list of Image objects built from
 * an optional images array. Both prices default to 0.0. Every other field uses a strict getter, so
 * a missing key stops construction with JSONException.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commodity implements Serializable{
	private String id;
	/**
	 * A raw list of Image. It is null, not empty, when the source had no images array or an empty
	 * one.
	 */
	private ArrayList images;
	private int status;
	private String name;
	private double privilegePrice;
	private double originalPrice;
	private String merchantName;
	private String description;
	private int productNum;
	private String content;
	private int qualityScore;
	private int pageNo;
	private String remark;
	
	public Commodity(JSONObject obj) throws JSONException{
		this.id = obj.getString("id");
		JSONArray jimgs = JsonUtil.optJSONArray(obj, "images");
		// Both checks are needed. An absent array and a zero-length array both leave images null,
		// so getImages never returns an empty list.
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			// Each element must itself be a JSON object. getJSONObject throws JSONException for
			// any other element type, which aborts the whole constructor.
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
		this.status = obj.getInt("status");
		this.name = obj.getString("name");
		this.privilegePrice = JsonUtil.optDouble(obj, "privilegePrice", 0.0);
		this.originalPrice = JsonUtil.optDouble(obj, "originalPrice", 0.0);
		this.merchantName = obj.getString("merchantName");
		this.description = obj.getString("description");
		this.productNum = obj.getInt("productNum");
		this.content = obj.getString("content");
		this.qualityScore = obj.getInt("qualityScore");
		this.pageNo = obj.getInt("pageNo");
		this.remark = obj.getString("remark");
	}
	public String getId() {
		return id;
	}
	public ArrayList getImages() {
		return images;
	}
	public int getStatus() {
		return status;
	}
	public String getName() {
		return name;
	}
	public double getPrivilegePrice() {
		return privilegePrice;
	}
	public double getOriginalPrice() {
		return originalPrice;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public String getDescription() {
		return description;
	}
	
}
