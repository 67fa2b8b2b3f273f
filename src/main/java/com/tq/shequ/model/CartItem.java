/*
 * Holds one shopping-cart line read from JSON; the shop name is passed in by the caller instead of
 * being read from the object. After construction, only quantity and the selected flag can change,
 * and selected starts false.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem implements Serializable{
	private String id;
	private String productId;
	private Image image;
	private int status;
	private String productName;
	private double privilegePrice;
	private int quantity;
	private String merchantName;
	private boolean selected;
	
	public CartItem(JSONObject obj, String merchantName) throws JSONException{
		this.id = obj.getString("id");
		this.productId = obj.getString("productId");
		// The image is optional. When no image object comes back the field stays null, so callers
		// of getImage must handle null.
		JSONObject jimg = JsonUtil.optJSONObject(obj, "image");
		if(jimg != null){
			image = new Image(jimg);
		}
		this.status = obj.getInt("status");
		this.productName = obj.getString("productName");
		// The price falls back to 0.0 through JsonUtil.optDouble. Status and quantity are read
		// strictly and throw JSONException if missing.
		this.privilegePrice = JsonUtil.optDouble(obj, "privilegePrice", 0.0);
		this.quantity = obj.getInt("quantity");
		this.merchantName = merchantName;
	}
	public String getId() {
		return id;
	}
	public String getProductId() {
		return productId;
	}
	public Image getImage() {
		return image;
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
	public int getQuantity() {
		return quantity;
	}
	public String getMerchantName() {
		return merchantName;
	}
	/**
	 * Stores the count exactly as given, including zero or negative values.
	 */
	public void setQuantity(int cnt){
		quantity = cnt;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
