/*
 * Lets the user rate a service order: overall speed and attitude scores, plus a score and a
 * written comment for each product. scores and contents hold one slot per product in
 * order.getProducts() order and are read when submitting. Tapping the right title action checks
 * every field, toasts the first missing one, and otherwise sends one OrderEvaluationRequest;
 * submitting blocks repeats, and EvaluateCallback gets the reply. The order comes from the launch
 * intent or, after recreation, from saved state.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.OrderEvaluationRequest;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.ServiceOrder;
import com.tq.shequ.view.MyRatingBar;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

public class OrderEvaluateActivity extends BaseTitleActivity implements
		View.OnClickListener {
	ServiceOrder order;
	private ListView listView;
	private EvaluateAdapter adapter;
	DisplayImageOptions imageOptions;
	private MyRatingBar speedRatingBar, attitudeRatingBar;
	/**
	 * Per-product scores in order.getProducts() order; a value of 0 or less counts as unrated.
	 */
	int[] scores;
	/**
	 * Per-product comments in the same order; null or empty counts as missing.
	 */
	String[] contents;
	/**
	 * Set when a request is sent, so further taps do nothing.
	 */
	boolean submitting;

	/**
	 * Sends the evaluation for the order's code, with productIds, scores and contents
	 * index-aligned. Without network it only toasts, and submitting stays false so the user can
	 * retry.
	 */
	private void submitEvaluate(int speedScore, int attitudeScore,
			String[] productIds) {
		if (!submitting) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String sid = UserSession.getSid();
				OrderEvaluationRequest request = new OrderEvaluationRequest(sid,
						order.getOrderCode(), speedScore, attitudeScore,
						productIds, scores, contents);
				ApiResponseHandler handler = new ApiResponseHandler(request,
						new EvaluateCallback(this, sid));
				submitting = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	public static void start(Activity activity, ServiceOrder order) {
		Intent intent = new Intent(activity, OrderEvaluateActivity.class);
		intent.putExtra("extra_order", order);
		activity.startActivity(intent);
	}

	// checks that every score and comment is filled in, then submits them
	private void createPopupMenu() {
		// Text in the still-focused comment box is copied into contents at its position tag, so
		// the last comment typed is included.
		View child = getCurrentFocus();
		if (child instanceof EditText) {
			EditText editText = (EditText) child;
			int position = (Integer) child.getTag(R.id.position);
			contents[position] = editText.getText().toString().trim();
		}
		boolean cancel = false;
		int speedScore = speedRatingBar.getValue();
		int attitudeScore = attitudeRatingBar.getValue();
		// Checks in this order: speed, attitude, each product score, then each comment. Only the
		// first failure is toasted, and any failure stops the submit.
		if (speedScore <= 0) {
			cancel = true;
			String prompt = String.format(
					getString(R.string.business_no_score_format),
					getString(R.string.business_speed_text));
			showToastText(prompt);
		} else if (attitudeScore <= 0) {
			cancel = true;
			String prompt = String.format(
					getString(R.string.business_no_score_format),
					getString(R.string.business_attitude_text));
			showToastText(prompt);
		} else {
			for (int i = 0; i < scores.length; i++) {
				if (scores[i] <= 0) {
					cancel = true;
					String productName = ((CartItem) order.getProducts().get(i))
							.getProductName();
					String prompt = String.format(
							getString(R.string.business_no_score_format2),
							productName);
					showToastText(prompt);
					break;
				}
			}

			if (!cancel) {
				for (int i = 0; i < contents.length; i++) {
					if (TextUtils.isEmpty(contents[i])) {
						cancel = true;
						String productName = ((CartItem) order.getProducts()
								.get(i)).getProductName();
						String prompt = String.format(
								getString(R.string.business_no_content_format),
								productName);
						showToastText(prompt);
						break;
					}
				}
			}
		}
		if (!cancel) {
			ArrayList cartItems = order.getProducts();
			// Ids in the same order as scores and contents, so index i in each refers to one
			// product.
			String[] productIds = new String[cartItems.size()];
			for (int i = 0; i < productIds.length; i++) {
				productIds[i] = ((CartItem) cartItems.get(i)).getProductId();
			}

			submitEvaluate(speedScore, attitudeScore, productIds);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_right:
			createPopupMenu();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		setTitle(R.string.business_order_evaluate);
		TextView actionRight = (TextView) findViewById(R.id.action_right);
		actionRight.setText(R.string.commit);
		actionRight.setOnClickListener(this);
		// A recreated activity takes the order from saved state rather than the intent.
		if (savedInstanceState != null) {
			order = (ServiceOrder) savedInstanceState
					.getSerializable("extra_order");
		} else {
			order = (ServiceOrder) getIntent().getSerializableExtra(
					"extra_order");
		}
		// Sized from the product count. Only the order is saved, so scores and comments start
		// empty again after recreation.
		scores = new int[order.getProducts().size()];
		contents = new String[order.getProducts().size()];
		imageOptions = ShequApplication.getInstance().getSquareOptions();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new EvaluateAdapter(this);
		listView.setAdapter(adapter);
		speedRatingBar = (MyRatingBar) findViewById(R.id.business_speed);
		attitudeRatingBar = (MyRatingBar) findViewById(R.id.business_attitude);
		// Both bars start at 0, so leaving one untouched fails the check in createPopupMenu.
		speedRatingBar.setRating(0);
		attitudeRatingBar.setRating(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("OrderEvaluateActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("OrderEvaluateActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("extra_order", order);
	}

}
