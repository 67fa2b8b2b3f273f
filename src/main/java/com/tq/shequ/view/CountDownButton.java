/*
 * Turns a text view into a countdown button. startCountDown disables it, records the start time
 * and posts countDownRunnable. updateCountDown shows the seconds left and reposts the runnable one
 * second later, or shows the resend text and re-enables the button once time has run out.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tq.shequ.R;

public class CountDownButton extends TextView {

	private int totalSeconds = 60;
	private long startTime;

	private Runnable countDownRunnable = new CountDownTickTask(this);

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownButton(Context context) {
		super(context);
	}

	final void updateCountDown() {
		// Elapsed time comes from the clock, not from a count of ticks, so late posts do not make
		// it drift. For example, 2,500 ms elapsed gives 2, and a total of 60 shows 58.
		long duration = (SystemClock.uptimeMillis() - startTime)/1000L;
		// The check uses >= 0, so "0" is shown for one tick before the resend text appears.
		if (totalSeconds - duration >= 0) {
			String text = String.format(getContext().getString(R.string.msm_second_remain),
					String.format("%d", totalSeconds - duration));
			setText(text);
			postDelayed(countDownRunnable, 1000L);
		} else {
			setText(R.string.msm_resend);
			setEnabled(true);
		}
	}
	
	public void startCountDown() {
		startCountDown(60);
	}
	
	public void startCountDown(int totalSeconds) {
		// 移除上一次启动的
		removeCallbacks(countDownRunnable);

		setEnabled(false);

		this.totalSeconds = totalSeconds;
		startTime = SystemClock.uptimeMillis();
		post(countDownRunnable);
	}
}
