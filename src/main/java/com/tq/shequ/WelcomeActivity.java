/*
 * Splash screen that can show a cached start advertisement with a countdown before moving on.
 * onCreate reads the ad from preferences, starts loading its image with this activity as listener
 * and posts a fallback jump for one second later. If the image loads, onLoadingComplete cancels
 * that fallback, shows the ad and skip button, and starts a countdown that ticks about once a
 * second through updateCountDown. jumpToNextPage opens the guide, the garden picker or the main
 * screen, then finishes this activity.
 */
package com.tq.shequ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.utils.PrefsUtils;
import com.tq.shequ.activity.ChooseGardenActivity;
import com.tq.shequ.browser.TianqueBrowser;
import com.tq.shequ.model.Advertisement;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.util.UrlUtils;

public class WelcomeActivity extends Activity implements View.OnClickListener, ImageLoadingListener {

	private View skipView;
	private ImageView adImage;
	private TextView countDownText;
	/**
	 * Uptime at which the ad countdown began; it stays 0 until an ad image loads, and
	 * SkipCountDownRunnable checks this.
	 */
	long startTime;
	private int countDownSeconds;
	private Handler handler = new Handler();
	private Runnable delayedJumpRunnable = new SkipCountDownRunnable(this);
	private Runnable countDownRunnable = new CountDownTickRunnable(this);
	private Advertisement adInfo;

	final void updateCountDown() {
		if (isFinishing()) {
			return;
		}
		// Example: with countDownSeconds 3, at 2.4 s elapsed passedSeconds is 2 and "1" is shown;
		// at passedSeconds 3 it shows "0" and posts another tick; at 4 the difference is -1, so it
		// jumps.
		int passedSeconds = (int)((SystemClock.uptimeMillis() - startTime) / 1000);
		if (countDownSeconds - passedSeconds >= 0) {
			countDownText.setText(String.valueOf(countDownSeconds - passedSeconds));
			handler.postDelayed(countDownRunnable, 1000);
		} else {
			countDownText.setText("0");
			jumpToNextPage();
		}
	}

	final void jumpToNextPage() {
		// A version change takes priority over the garden check, and saving the version after
		// launching the guide means later starts skip the guide.
		if (ShequApplication.getInstance().hasVersionChanged()) {
			startActivity(new Intent(this, GuideActivity.class));
			ShequApplication.getInstance().saveVersion();
			finish();
		} else
			if (ShequApplication.getInstance().getCurrentGarden() == null) {
				ChooseGardenActivity.start(this, 1, 0);
				finish();
			} else {
				startActivity(new Intent(this, ShequMainActivity.class));
				finish();
			}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (isFinishing()) {
			return;
		}
		handler.removeCallbacks(delayedJumpRunnable);
		adImage.setImageBitmap(bitmap);
		adImage.setOnClickListener(this);
		skipView.setVisibility(View.VISIBLE);
		skipView.setOnClickListener(this);
		// adInfo is non-null here because an image load starts only when an ad was found in
		// onCreate.
		countDownSeconds = adInfo.getTime();
		startTime = SystemClock.uptimeMillis();
		updateCountDown();
	}

	/**
	 * On a failed load startTime stays 0, so the fallback posted in onCreate still moves on after
	 * one second.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_image:
			// Tapping the ad opens the in-app browser at the ad's URL and finishes the splash
			// screen instead of going on to the next page.
			Intent i = new Intent(this, TianqueBrowser.class);
			i.putExtra("browser_url", adInfo.getUrl());
			i.putExtra("start", true);
			startActivity(i);
			finish();
			break;
		case R.id.ad_skip:
			jumpToNextPage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		skipView = findViewById(R.id.ad_skip);
		countDownText = (TextView) findViewById(R.id.count_down);
		adImage = (ImageView)findViewById(R.id.ad_image);
		adInfo = (Advertisement)PrefsUtils.getObject(ShequApplication.getInstance().getPrefs(),
				"shequ_start_ad", null);
		if (adInfo != null) {
			ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(adInfo.getImage().getPath()), this);
			ShequApplication.getInstance().sendFeedback(adInfo.getId(), adInfo.getUrl());
		} else {
			ShequApplication.getInstance().sendFeedback(null, null);
		}
		// This fallback runs after one second unless onLoadingComplete removes it first.
		handler.postDelayed(delayedJumpRunnable, 1000L);
		PushUtil.startWork(this);
		PushUtil.setTags(this);
	}
}
