/*
 * Lets a user rate one maintenance order with three scores and free text, then send the rating to
 * the server. start passes the order number as an extra, and onCreate calls restoreState before
 * setting the three rating bars from the restored scores. The fields quality, attitude, speed and
 * content are the state the methods share. createPopupMenu copies them from the widgets on pause,
 * before saving state and before submitting, and onResume writes content back into the text box.
 * The submitted flag stops a second tap from sending another request.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.EvaluateMaintenOrderRequest;
import com.tq.shequ.view.MyRatingBar;

/**
 * 维修单评价
 * 
 */
public class EvaluateActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * Starts the screen for one order. The extra key is the same one that restoreState and
	 * onSaveInstanceState read and write.
	 */
	public static void start(Activity from, String orderNo) {
		Intent intent = new Intent(from, EvaluateActivity.class);
		intent.putExtra("evalute_order_no", orderNo);
		from.startActivity(intent);
	}
	
	/**
	 * 重新加载或恢复UI状态
	 * @param intent
	 * @param savedInstanceState
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		String newOrderNo = null;
		boolean orderChanged = false;
		Bundle args = null;
		if (intent == null) args = null;
		else args = intent.getExtras();
		// Saved state takes priority over the intent, so after recreation the user's unsent scores
		// and text come back. submitted is cleared so the rating can be sent again.
		if (savedInstanceState != null) {
			orderNo = savedInstanceState.getString("evalute_order_no");
			quality = savedInstanceState.getInt("evalute_quality");
			attitude = savedInstanceState.getInt("evalute_attitude");
			speed = savedInstanceState.getInt("evalute_speed");
			content = savedInstanceState.getString("evalute_content");
			submitted = false;
		} else if (args != null) {
			if (args.containsKey("evalute_order_no")) {
				newOrderNo = args.getString("evalute_order_no");
				submitted = false;
				// Inputs are reset only when the incoming order differs from the one already held.
				// The same order keeps its scores, while a different one clears content and sets
				// all three scores to 0.
				if (!newOrderNo.equals(this.orderNo)) {
					orderChanged = true;
				}
			}
			
			if (orderChanged) {
				orderNo = newOrderNo;
				content = "";
			    quality = 0;
			    attitude = 0;
			    speed = 0;
			}
		}
	}
	
	/**
	 * 读取保存数据
	 */
	private void createPopupMenu() {
			// 读取用户输入
			content = contentInput.getText().toString().trim();
			// Each bar's value becomes its score. A value of 0 means the user has not rated, and
			// submit rejects it.
			quality = qualityBar.getValue();
			attitude = attitudeBar.getValue();
			speed = speedBar.getValue();
	}               
	
	/**
	 * 提交评价
	 */
	private void submit() {
		// 读取数据
		createPopupMenu();
		
		// Checks run in this order: network, then all three scores above 0, then the duplicate
		// guard. For example, quality 4, attitude 0 and speed 5 shows the complete-score toast and
		// sends nothing.
		if (!NetworkUtils.isAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else if (quality <= 0 || attitude <= 0 || speed <= 0) {
			showToast(R.string.evaluation_complete_score);
		} else if (submitted) {
			// A request is already out, so only the loading indicator is shown again and nothing
			// is sent.
			showLoadingResource(0);
		} else {
			showLoadingResource(0);
			
			EvaluateMaintenOrderRequest request = new EvaluateMaintenOrderRequest(
					UserSession.getSid(), orderNo, content, quality, attitude, speed);
			// The handler pairs the request with an EvaluateCallback for this order before
			// ApiClient.send is called.
			ApiResponseHandler responseHandler = new ApiResponseHandler(
					request, new EvaluateCallback(this, orderNo));
			// Set before sending, so every later tap falls into the submitted branch above.
			submitted = true;
			ApiClient.send(request);
		}
	}

	String orderNo;
	private EditText contentInput;
	private MyRatingBar qualityBar, attitudeBar, speedBar;
	
	private String content;
	private int quality, attitude, speed;
	boolean submitted;
	
	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on any click, including the panel registered in onCreate, which
		// has no case of its own.
		hideKeyboard(contentInput);
		
		switch (v.getId()) {
		case R.id.evaluate:
			// 提交评价
			submit();
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		setTitle(R.string.evaluate);
		restoreState(getIntent(), savedInstanceState);
		
		qualityBar = (MyRatingBar) findViewById(R.id.order_evaluation_quality);
		attitudeBar = (MyRatingBar) findViewById(R.id.order_evaluation_attitude);
		speedBar = (MyRatingBar) findViewById(R.id.order_evaluation_speed);
		contentInput = (EditText) findViewById(R.id.evaluate_content);
		// The bars start from the restored scores. The text box is filled later, in onResume.
		qualityBar.setRating(quality);
		attitudeBar.setRating(attitude);
		speedBar.setRating(speed);
		
		findViewById(R.id.evaluate).setOnClickListener(this);
		findViewById(R.id.layout_panels1).setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("EvaluateActivity");
		PageTracker.onPause(this);
		
		// Captures what the user typed so that onResume and saved state can restore it.
		createPopupMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("EvaluateActivity");
		PageTracker.onResume(this);
		
		contentInput.setText(content);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// contentInput is null if state is saved before onCreate found the views; in that case the
		// fields are saved as they are.
		if (contentInput != null) {
			createPopupMenu();
		}
		outState.putString("evalute_order_no", orderNo);
	    outState.putInt("evalute_quality", quality);
	    outState.putInt("evalute_attitude", attitude);
	    outState.putInt("evalute_speed", speed);
	    outState.putString("evalute_content", content);
	}
}
