/*
 * Holds a merchant record read from JSON: id, name, a base price and a fee relation number. It
 * also has selected and expanded flags, which start false and change only through setters.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Merchant implements Serializable{
	private String merchantId;
	private String merchantName;
	private double basePrice;
	private int feeRelationNum;
	private boolean selected;
	private boolean expanded;
	
	/**
	 * All four keys are required. getDouble and getInt throw JSONException when a key is missing
	 * or not numeric.
	 */
	public Merchant(JSONObject obj) throws JSONException{
		this.merchantId = obj.getString("merchantId");
		this.merchantName = obj.getString("merchantName");
		this.basePrice = obj.getDouble("basePrice");
		this.feeRelationNum = obj.getInt("feeRelationNum");
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public double getBasePrice() {
		return basePrice;
	}
	public int getFeeRelationNum() {
		return feeRelationNum;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isExpanded() {
		return expanded;
	}
	/**
	 * setExpanded and setHasValidItems write the same expanded field, so whichever is called last
	 * decides what isExpanded returns.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	/**
	 * The shop's check box is shown (isExpanded) only while the shop has valid items.
	 */
	public void setHasValidItems(boolean hasValidItems) {
		this.expanded = hasValidItems;
	}
	
}
