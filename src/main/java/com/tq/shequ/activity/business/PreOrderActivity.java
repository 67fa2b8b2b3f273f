package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.AddOrderRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.crypto.RsaSigner;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.view.DeliveryTimeDialog;
import com.tq.shequ.view.EditContactDialog;
import com.tq.shequ.view.PriceView;
import com.tq.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Order confirmation: the chosen cart items grouped by shop with each shop's freight and total,
 * the contact (address, name, phone), the delivery window and the pay type. Submitting creates
 * the order on the server (/addOrder) and starts the payment with Alipay or WeChat. Only a payment
 * the pay SDK reports as made leads to the payment result screen, which checks with the server
 * again.
 * <p>
 * The merchant settings for the pay SDKs (Alipay partner, seller and RSA private key, WeChat app
 * and partner ids) are read from the manifest's meta-data; none is set here, so an order string
 * goes out unsigned and the payment is refused.
 */
public class PreOrderActivity extends BaseTitleActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * shops: the Merchants of the items; items: the chosen CartItems, each shop's items next to
	 * each other.
	 */
	public static void start(Activity activity, ArrayList shops, ArrayList items) {
		Intent intent = new Intent(activity, PreOrderActivity.class);
		intent.putExtra("extra_shops", shops);
		intent.putExtra("extra_items", items);
		activity.startActivity(intent);
	}

	ArrayList shops;
	ArrayList items;
	DisplayImageOptions displayOptions;

	/** An /addOrder request is pending. */
	boolean submitting;
	/** The server made the order; submitting again only repeats its payment. */
	boolean orderCreated;
	String outerOrderCode;
	/** A pay SDK has the payment and has not answered yet. */
	boolean paying;
	Handler payHandler = new PayHandler(this);
	private BroadcastReceiver payResultReceiver = new PayResultReceiver(this);

	/** 0 Alipay, 1 WeChat. */
	private int payType;
	/** The pay type of the order's payment (set when it starts). */
	private int orderPayType;
	/** The last payment handed to a pay SDK, kept to repeat it. */
	private String alipayOrderInfo;
	private PayReq wechatPayReq;

	private String contactAddress;
	private String contactName;
	private String contactPhone;
	/** 0 today, 1 tomorrow; -1 while no window is chosen. */
	private int deliveryDayIndex = -1;
	/** "HH:mm~HH:mm". */
	private String deliveryTime;

	private TextView contactNameView;
	private TextView contactPhoneView;
	private TextView contactAddressView;
	private TextView deliveryTimeView;
	private PriceView orderTotalView;
	private EditContactDialog contactDialog;
	private DeliveryTimeDialog deliveryDialog;
	private PreOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_order);
		setTitle(R.string.business_pre_order);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(
				payResultReceiver, new IntentFilter("tianque.intent.action.wcPAY"));

		Bundle extras = getIntent().getExtras();
		shops = (ArrayList) extras.getSerializable("extra_shops");
		items = (ArrayList) extras.getSerializable("extra_items");
		displayOptions = ShequApplication.getInstance().getSquareOptions();

		// Filled in from the user's data; the contact dialog changes them.
		contactName = "";
		contactPhone = UserSession.getUserPhone();
		contactAddress = UserSession.getCurrentHouseValue();

		ListView listView = (ListView) findViewById(R.id.listview);
		View header = LayoutInflater.from(this).inflate(R.layout.layout_header_pre_order, null);
		contactNameView = (TextView) header.findViewById(R.id.contact_name);
		contactPhoneView = (TextView) header.findViewById(R.id.contact_phone);
		contactAddressView = (TextView) header.findViewById(R.id.contact_address);
		deliveryTimeView = (TextView) header.findViewById(R.id.delivery_time);
		header.findViewById(R.id.contact_layout).setOnClickListener(this);
		header.findViewById(R.id.delivery_layout).setOnClickListener(this);
		View footer = LayoutInflater.from(this).inflate(R.layout.layout_footer_pre_order, null);
		RadioGroup payTypeGroup = (RadioGroup) footer.findViewById(R.id.pay_type_group);
		payTypeGroup.check(R.id.pay_alipay);
		payTypeGroup.setOnCheckedChangeListener(this);
		payType = 0;
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		adapter = new PreOrderAdapter(this);
		listView.setAdapter(adapter);

		orderTotalView = (PriceView) findViewById(R.id.order_total);
		findViewById(R.id.submit_order).setOnClickListener(this);

		showContact();
		double total = 0;
		for (int i = 0; i < shops.size(); i++) {
			total += getPackingFee(((Merchant) shops.get(i)).getMerchantId(), true);
		}
		orderTotalView.setPrice(total);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("PreOrderActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("PreOrderActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(
				payResultReceiver);
		super.onDestroy();
	}

	/**
	 * The Merchant whose id is merchantId (cart items carry the merchant id in their merchant
	 * name field), or null.
	 */
	Merchant findMerchant(String merchantId) {
		for (int i = 0; i < shops.size(); i++) {
			Merchant merchant = (Merchant) shops.get(i);
			if (merchant.getMerchantId().equals(merchantId)) {
				return merchant;
			}
		}
		return null;
	}

	/**
	 * Delivery is free once the shop's items reach its base price; below it the shop charges its
	 * fee (feeRelationNum). Example: base 30, fee 5: items of 25 pay 5, items of 30 pay 0.
	 */
	double getShopFreight(String merchantId) {
		Merchant merchant = findMerchant(merchantId);
		return getPackingFee(merchantId, false) >= merchant.getBasePrice() ? 0 : merchant
				.getFeeRelationNum();
	}

	/**
	 * The shop's items (price times quantity), plus its freight when withFreight is set.
	 */
	double getPackingFee(String merchantId, boolean withFreight) {
		double amount = 0;
		for (int i = 0; i < items.size(); i++) {
			CartItem item = (CartItem) items.get(i);
			if (item.getMerchantName().equals(merchantId)) {
				amount += item.getPrivilegePrice() * item.getQuantity();
			}
		}
		return withFreight ? amount + getShopFreight(merchantId) : amount;
	}

	private void showContact() {
		contactNameView.setText(contactName);
		contactPhoneView.setText(contactPhone);
		contactAddressView.setText(contactAddress);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		payType = checkedId == R.id.pay_wechat ? 1 : 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_layout:
			if (contactDialog == null) {
				contactDialog = new EditContactDialog(this, this);
			}
			contactDialog.show(contactAddress, contactName, contactPhone);
			break;
		case R.id.confirm:
			// the contact dialog's confirm
			contactAddress = contactDialog.getAddress();
			contactName = contactDialog.getName();
			contactPhone = contactDialog.getPhone();
			showContact();
			break;
		case R.id.delivery_layout:
			if (deliveryDialog == null) {
				deliveryDialog = new DeliveryTimeDialog(this, this, 0);
			}
			deliveryDialog.show();
			break;
		case R.id.confirm_delivery:
			deliveryDayIndex = deliveryDialog.getSelectedDayIndex();
			deliveryTime = deliveryDialog.getSelectedTime();
			deliveryTimeView.setText(getString(deliveryDayIndex == 0 ? R.string.today
					: R.string.tomorrow) + " " + deliveryTime);
			break;
		case R.id.submit_order:
			submitOrder();
			break;
		}
	}

	/**
	 * Needs the contact and a delivery window. Once the order exists, only its payment is
	 * repeated.
	 */
	private void submitOrder() {
		if (submitting || paying) {
			return;
		}
		if (orderCreated) {
			repeatPayment();
			return;
		}
		if (TextUtils.isEmpty(contactAddress) || TextUtils.isEmpty(contactName)
				|| TextUtils.isEmpty(contactPhone)) {
			showToast(R.string.business_no_contact);
			return;
		}
		if (deliveryDayIndex < 0 || TextUtils.isEmpty(deliveryTime)) {
			showToast(R.string.business_no_delivery_time);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		String[] times = deliveryTime.split("~");
		// setParams replaces the request's base params, so appKey and sid go in here too.
		RequestParams params = new RequestParams();
		params.put("appKey", "001");
		params.put("sid", UserSession.getSid());
		params.put("gardenId", ShequApplication.getInstance().getGardenId());
		params.put("payType", String.valueOf(payType));
		params.put("cartIds", getCartIds());
		params.put("consignee", contactName);
		params.put("phone", contactPhone);
		params.put("address", contactAddress);
		params.put("deliveryTimeFirst", toCompactTime(deliveryDayIndex, times[0]));
		params.put("deliveryTimeEnd", toCompactTime(deliveryDayIndex, times[1]));
		AddOrderRequest request = new AddOrderRequest(payType);
		request.setParams(params);
		new ApiResponseHandler(request, new PreOrderCallback(this, payType));
		submitting = true;
		showLoading(null);
		ApiClient.send(request);
	}

	private String[] getCartIds() {
		String[] ids = new String[items.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((CartItem) items.get(i)).getId();
		}
		return ids;
	}

	/**
	 * dayIndex days after today at "HH:mm", as yyyyMMddHHmmss.
	 */
	private static String toCompactTime(int dayIndex, String hourMinute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, DateFormatUtil.parseHourMinute(hourMinute));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
		return DateFormatUtil.formatCompactDateTime(calendar.getTimeInMillis());
	}

	/**
	 * The ordered lines left the cart on the server; the local cart drops them too (read first:
	 * removeItems works on a loaded cart only).
	 */
	private void removeOrderedItems() {
		ShoppingCart.getProducts();
		ShoppingCart.removeItems(getCartIds());
	}

	/**
	 * Builds Alipay's order string, signs it with the merchant's RSA key and hands it to PayTask
	 * off the UI thread; the answer comes back to payHandler.
	 */
	void startAlipay(String outerOrderCode, String subject, String body, String totalFee,
			String notifyUrl) {
		removeOrderedItems();
		String orderInfo = "partner=\"" + setting("alipay_partner") + "\""
				+ "&seller_id=\"" + setting("alipay_seller") + "\""
				+ "&out_trade_no=\"" + outerOrderCode + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
		String sign = RsaSigner.sign(orderInfo, setting("alipay_rsa_private"));
		try {
			sign = URLEncoder.encode(sign == null ? "" : sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			sign = "";
		}
		alipayOrderInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		orderPayType = 0;
		repeatPayment();
	}

	/**
	 * Hands the prepaid order to WeChat; its answer comes back through
	 * wxapi.WXPayEntryActivity as the tianque.intent.action.wcPAY broadcast.
	 */
	void startWechatPay(String prepayId, String nonceStr, String timestamp, String sign) {
		removeOrderedItems();
		PayReq request = new PayReq();
		request.appId = setting("wechat_app_id");
		request.partnerId = setting("wechat_partner_id");
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timestamp;
		request.packageValue = "Sign=WXPay";
		request.sign = sign;
		wechatPayReq = request;
		orderPayType = 1;
		repeatPayment();
	}

	/**
	 * Hands the order's payment to its pay SDK. WeChat refusing the request (not installed, for
	 * one) counts as a failed payment.
	 */
	private void repeatPayment() {
		paying = true;
		if (orderPayType == 0) {
			new Thread(new PayRunnable(this, alipayOrderInfo)).start();
		} else {
			IWXAPI api = WXAPIFactory.createWXAPI(this, wechatPayReq.appId);
			api.registerApp(wechatPayReq.appId);
			if (!api.sendReq(wechatPayReq)) {
				paying = false;
				showToast(R.string.business_pay_failed);
			}
		}
	}

	private String setting(String key) {
		String value = PushUtil.getMetaString(this, key);
		return value == null ? "" : value;
	}

	void onAlipayFinished() {
		PayResutlActivity.start(this, orderPayType, outerOrderCode);
		finish();
	}

	void onWechatPaySucceeded() {
		PayResutlActivity.start(this, orderPayType, outerOrderCode);
		finish();
	}
}
