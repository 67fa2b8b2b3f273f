/*
 * Holds product details read from JSON. The image list is built the same way as in Commodity, and
 * optional fields get defaults: prices 0.0, shoppingCartNum 0, and introduce read through
 * JsonUtil.optString. Id, status, productName and merchantName are strict and throw JSONException
 * when missing.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable{
	private String id;
	/**
	 * Null when the images array is absent or empty. Otherwise it holds one Image per element, in
	 * array order.
	 */
	private ArrayList images;
	private int status;
	private String productName;
	private double privilegePrice;
	private double originalPrice;
	private String merchantName;
	private String introduce;
	private int shoppingCartNum;
	
	public Product(JSONObject obj) throws JSONException{
		this.id = obj.getString("id");
		JSONArray jimgs = JsonUtil.optJSONArray(obj, "images");
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
		status = obj.getInt("status");
		productName = obj.getString("productName");
		privilegePrice = JsonUtil.optDouble(obj, "privilegePrice", 0.0);
		originalPrice = JsonUtil.optDouble(obj, "originalPrice", 0.0);
		merchantName = obj.getString("merchantName");
		introduce = JsonUtil.optString(obj, "introduce");
		// The fallback passed to JsonUtil.optInt is 0.
		shoppingCartNum = JsonUtil.optInt(obj, "shoppingCartNum", 0);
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
	public String getProductName() {
		return productName;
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
	public String getIntroduce() {
		return introduce;
	}
	
}
