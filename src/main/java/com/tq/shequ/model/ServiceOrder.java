/*
 * Holds one service order read from a JSON object: ids, garden, recipient, three timestamps,
 * merchant and courier, amounts, the ordered products, the list of status changes and two scores.
 * The constructor reads every key with the throwing getters, so any missing or mistyped field
 * aborts construction with a JSONException. After construction, status, courier, products and
 * changes can be replaced through setters. The getters hand out the stored lists themselves, so
 * changes made through them are seen by the order.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrder implements Serializable {
	private String serveOrderId;
	private String orderCode;
	private int status;
	private int payType;
	private String gardenId;
	private String gardenName;
	private String consignee;
	private String address;
	private String phone;
	private long orderDate;
	private long deliveryTimeFirst;
	private long deliveryTimeEnd;
	private String merchantId;
	private String merchantName;
	private String courier;
	private double orderNetAmount;
	private double dispatchingAmount;
	private ArrayList products;
	private ArrayList changes;
	private int speedScore;
	private int attitudeScore;

	public ServiceOrder(JSONObject json) throws JSONException {
		this.serveOrderId = json.getString("serveOrderId");
		this.orderCode = json.getString("orderCode");
		this.status = json.getInt("status");
		this.payType = json.getInt("payType");
		this.gardenId = json.getString("gardenId");
		this.gardenName = json.getString("gardenName");
		this.consignee = json.getString("consignee");
		this.address = json.getString("address");
		this.phone = json.getString("phone");
		// The three times arrive as strings and are stored as the longs that
		// DateFormatUtil.parseCompactDateTime returns.
		this.orderDate = DateFormatUtil.parseCompactDateTime(json
				.getString("orderDate"));
		this.deliveryTimeFirst = DateFormatUtil.parseCompactDateTime(json
				.getString("deliveryTimeFirst"));
		this.deliveryTimeEnd = DateFormatUtil.parseCompactDateTime(json
				.getString("deliveryTimeEnd"));
		// merchantId must be read before the products loop, because each CartItem is built with
		// it.
		this.merchantId = json.getString("merchantId");
		this.merchantName = json.getString("merchantName");
		this.courier = json.getString("courier");
		this.orderNetAmount = json.getDouble("orderNetAmount");
		this.dispatchingAmount = json.getDouble("dispatchingAmount");
		this.products = new ArrayList();
		JSONArray ps = json.getJSONArray("products");
		for (int i = 0; i < ps.length(); i++) {
			this.products.add(new CartItem(ps.getJSONObject(i), merchantId));
		}
		changes = new ArrayList();
		// An empty "changes" array gives an empty list, but a missing key throws.
		JSONArray cs = json.getJSONArray("changes");
		for (int i = 0; i < cs.length(); i++) {
			changes.add(new OrderRecord(cs.getJSONObject(i)));
		}
		// The two scores are read last, yet a missing one still discards the whole order because
		// the constructor throws.
		speedScore = json.getInt("speedScore");
		attitudeScore = json.getInt("attitudeScore");
	}

	public String getServeOrderId() {
		return serveOrderId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public void setCourier(String courier) {
		this.courier = courier;
	}

	/**
	 * The given list replaces the parsed one outright; nothing here copies it or checks its
	 * contents.
	 */
	public void setProducts(ArrayList products) {
		this.products = products;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setChanges(ArrayList changes) {
		this.changes = changes;
	}

	public int getStatus() {
		return status;
	}

	public int getPayType() {
		return payType;
	}

	public String getGardenName() {
		return gardenName;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public long getOrderDate() {
		return orderDate;
	}

	public long getDeliveryTimeFirst() {
		return deliveryTimeFirst;
	}

	public long getDeliveryTimeEnd() {
		return deliveryTimeEnd;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getCourier() {
		return courier;
	}

	public double getOrderNetAmount() {
		return orderNetAmount;
	}

	public double getDispatchingAmount() {
		return dispatchingAmount;
	}

	public ArrayList getProducts() {
		return products;
	}

	public ArrayList getChanges() {
		return changes;
	}

}
