/*
 * While the text view is not idle, sets its offsetY to viewHeight times the interpolated progress
 * and redraws; for example, a height of 40 at progress 0.5 gives 20.
 */
package com.tq.shequ.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * <p>
 * 滚动动画
 * </p>
 */
class ScrollAnimation extends Animation {
	
	final VerticalScrollTextView textView;
	
	ScrollAnimation(VerticalScrollTextView textView) {
		this.textView = textView;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		if (!textView.idle) {
			textView.offsetY = textView.viewHeight * interpolatedTime;
			textView.invalidate();
		}
	}
}
