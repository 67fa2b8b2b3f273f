/*
 * Shows a finished rating read-only: three scores and the review text, passed by start as extras.
 * onCreate calls restoreState, which takes the values from saved state first and from the intent
 * otherwise. It then disables the three rating bars and fills them and the text view.
 * onSaveInstanceState writes the same four keys back so the values survive recreation.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.view.MyRatingBar;

/**
 * 维修评价查看界面
 * 
 */
public class EvaluationActivity extends BaseTitleActivity {
	/**
	 * These keys match the ones that restoreState and onSaveInstanceState use.
	 */
	public static void start(Activity from, int quality, int attitude, int speed, String content) {
		Intent intent = new Intent(from, EvaluationActivity.class);
		intent.putExtra("evalute_quality", quality);
		intent.putExtra("evalute_attitude", attitude);
		intent.putExtra("evalute_speed", speed);
		intent.putExtra("evalute_content", content);
		from.startActivity(intent);
	}
	
	/**
	 * 重新加载或恢复UI状态
	 * @param intent
	 * @param savedInstanceState
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		Bundle args = null;
		if (intent == null) args = null;
		else args = intent.getExtras();
		if (savedInstanceState != null) {
			quality = savedInstanceState.getInt("evalute_quality");
			attitude = savedInstanceState.getInt("evalute_attitude");
			speed = savedInstanceState.getInt("evalute_speed");
			content = savedInstanceState.getString("evalute_content");
		} else if (args != null) {
			// Only the quality key is checked. If it is present the other three are read as well,
			// and a missing int reads as 0 and a missing string as null.
			if (args.containsKey("evalute_quality")) {
				quality = args.getInt("evalute_quality");
				attitude = args.getInt("evalute_attitude");
				speed = args.getInt("evalute_speed");
				content = args.getString("evalute_content");
			}
		}
	}
	
	private MyRatingBar qualityBar, attitudeBar, speedBar;
	private TextView contentView;
	
	private String content;
	private int quality, attitude, speed;
	
	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		setTitle(R.string.evaluation);
		restoreState(getIntent(), savedInstanceState);
		
		qualityBar = (MyRatingBar) findViewById(R.id.order_evaluation_quality);
		attitudeBar = (MyRatingBar) findViewById(R.id.order_evaluation_attitude);
		speedBar = (MyRatingBar) findViewById(R.id.order_evaluation_speed);
		contentView = (TextView) findViewById(R.id.evaluate_content);
		// Disabled so the bars only display the scores and cannot be changed.
		qualityBar.setEnabled(false);
		attitudeBar.setEnabled(false);
		speedBar.setEnabled(false);
		qualityBar.setRating(quality);
		attitudeBar.setRating(attitude);
		speedBar.setRating(speed);
		contentView.setText(content);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("EvaluationActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("EvaluationActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The same keys as the intent extras, so restoreState can read either source the same way.
		outState.putInt("evalute_quality", quality);
	    outState.putInt("evalute_attitude", attitude);
	    outState.putInt("evalute_speed", speed);
	    outState.putString("evalute_content", content);
	}
}
