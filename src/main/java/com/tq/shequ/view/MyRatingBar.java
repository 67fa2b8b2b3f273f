/*
 * Draws a five-star rating bar and lets the user set it by touching or dragging. The value is kept
 * in half-star units from 0 to maxValue (10) and starts at 6, or three stars. onSizeChanged fits
 * the stars into the height and spaces them with equal gaps. Touch events map the x position to a
 * whole number of stars through updateFromTouch and setValue. setValue clamps the value, redraws
 * and notifies the listener. onDraw fills (value + 1) / 2 stars, so an odd value rounds up to the
 * next star.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tq.shequ.R;

public class MyRatingBar extends View {

	private Context context;

	private OnRatingChangeListener listener;

	private Drawable starFilled;
	private Drawable starEmpty;

	private int starGap;
	private int starSize;
	/**
	 * maxValue is derived from this count in initStars, so changing it alters both the drawing and
	 * the clamp range.
	 */
	private int starCount = 5;

	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	private int maxValue;
	private int value;

	/**
	 * True from ACTION_DOWN until any event other than ACTION_MOVE. MOVE events update the value
	 * only while it is set.
	 */
	private boolean dragging;

	public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initStars();
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initStars();
	}

	public MyRatingBar(Context context) {
		super(context);
		this.context = context;
		initStars();
	}

	private void initStars() {
		Resources res = context.getResources();
		starFilled = res.getDrawable(R.drawable.star1);
		starEmpty = res.getDrawable(R.drawable.star2);

		// The padding is cached once at construction, so padding set later does not shift the
		// stars.
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();

		maxValue = starCount * 2;
		value = 6;
	}

	private void updateFromTouch(float tx, float ty) {
		// 选择一颗星
		int newValue = 0;
		if (tx > paddingLeft + starGap) {
			// Each star slot is gap + size wide, starting after the first gap. For example, with
			// gap 10 and size 40, tx 65 gives (55 / 50 + 1) × 2 = 4, or two stars. A touch left of
			// the first star gives 0, and one past the last star is clamped to 10 by setValue.
			newValue = (((int) (tx - paddingLeft - starGap)) / (starGap + starSize) + 1) * 2;
		}
		setValue(newValue);
	}

	/**
	 * The listener is called on every call, whether from touch or setRating, even when the value
	 * has not changed.
	 */
	private void setValue(int newValue) {
		if (newValue <= 0) {
			value = 0;
		} else {
			value = Math.min(newValue, maxValue);
		}
		postInvalidate();
		if (listener != null) {
			listener.onRatingChanged(this, value);
		}

	}

	public void setRating(int rating) {
		setValue(rating);
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (maxValue <= 0) {
			return;
		}

		canvas.save();
		// 显示值
		final int realValue = Math.min(starCount, (value + 1) / 2);
		for (int i = 1 + realValue; i <= starCount; i++) {
			// Star i has its right edge at paddingLeft + i × (gap + size), so every star follows
			// one gap.
			int right = paddingLeft + (starGap + starSize) * i;
			starEmpty.setBounds(right - starSize, paddingTop, right, paddingTop + starSize);
			starEmpty.draw(canvas);
		}
		for (int i = 1; i <= realValue; i++) {
			final int right = paddingLeft + (starGap + starSize) * i;
			starFilled.setBounds(right - starSize, paddingTop, right, paddingTop + starSize);
			starFilled.draw(canvas);
		}

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w <= 0 || h <= 0) {
			return;
		}
		final int bh = h - paddingTop - paddingBottom;
		final int bw = w - paddingLeft - paddingRight;
		starSize = bh;
		// The gap is spread evenly over the six spaces around and between five stars. For example,
		// a width of 300 and a height of 40 give (300 - 200) / 6 = 16.
		int gap = (bw - starSize * starCount) / (starCount + 1);
		if (gap < 0) {
			// When the height-sized stars do not fit the width, the gaps drop to 0 and each star
			// shrinks to a fifth of the width.
			starGap = 0;
			starSize = bw / starCount;
		} else {
			starGap = gap;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 开始拖动
			dragging = true;
			updateFromTouch(event.getX(), event.getY());

		} else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
			// 正在拖动
			updateFromTouch(event.getX(), event.getY());

		} else {
			// 结束拖动
			dragging = false;

		}

		// Returning true while dragging keeps the following MOVE events coming to this view. An UP
		// or CANCEL event returns false.
		return dragging;
	}

	public void setRatingBarChangeListener(OnRatingChangeListener listener) {
		this.listener = listener;
	}

}
