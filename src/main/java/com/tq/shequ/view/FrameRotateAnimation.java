/*
 * An Animation that rotates a view about its centre while moving it, with both angle and offset
 * interpolated from start to end values. The constructor records pixel offsets and angles,
 * initialize resolves them against the view size, and applyTransformation builds the matrix for
 * each frame. initialize must therefore run before the first frame.
 */
package com.tq.shequ.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FrameRotateAnimation extends Animation {

	private float toX;
	private float fromY;
	private float toY;
	private float fromX;
	private float fromDegrees;
	private float toDegrees;
	private float pivotX;
	private float pivotY;

	private int fromXType = ABSOLUTE;
	private int toXType = ABSOLUTE;
	private int fromYType = ABSOLUTE;
	private int toYType = ABSOLUTE;

	private float fromXValue = 0.0f;
	private float toXValue = 0.0f;
	private float fromYValue = 0.0f;
	private float toYValue = 0.0f;

	private int pivotXType = ABSOLUTE;
	private int pivotYType = ABSOLUTE;
	private float pivotXValue = 0.0f;
	private float pivotYValue = 0.0f;

	final RTFrameLayout layout;

	public FrameRotateAnimation(RTFrameLayout layout, float fromXValue, float toXValue,
			float fromYValue, float toYValue, float fromDegrees, float toDegrees) {
		this.layout = layout;

		this.fromXValue = fromXValue;
		this.toXValue = toXValue;
		this.fromYValue = fromYValue;
		this.toYValue = toYValue;

		fromXType = ABSOLUTE;
		toXType = ABSOLUTE;
		fromYType = ABSOLUTE;
		toYType = ABSOLUTE;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;

		// A pivot of 0.5 relative to self is half the view's own width and height, that is, its
		// centre.
		pivotXValue = 0.5f;
		pivotXType = RELATIVE_TO_SELF;
		pivotYValue = 0.5f;
		pivotYType = RELATIVE_TO_SELF;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: going from 0 to 90 degrees, an interpolated time of 0.5 gives 45.
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		// A resolved pivot of (0, 0) comes only from a zero-size view, and rotating without a
		// pivot then gives the same matrix.
		if ((pivotX == 0.0f) && (pivotY == 0.0f)) {
			t.getMatrix().setRotate(degrees);
		} else {
			t.getMatrix().setRotate(degrees, pivotX, pivotY);
		}

		float dx = this.fromX;
		float dy = this.fromY;

		if (this.fromX != this.toX) {
			dx = this.fromX + ((this.toX - this.fromX) * interpolatedTime);
		}

		if (this.fromY != this.toY) {
			dy = this.fromY + ((this.toY - this.fromY) * interpolatedTime);
		}

		// The translation is applied after the rotation, so the offset moves the rotated view
		// along unrotated axes.
		t.getMatrix().postTranslate(dx, dy);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Because every position type is ABSOLUTE, the offsets stay the given pixels. Only the
		// RELATIVE_TO_SELF pivot depends on size; for example, a 200 by 100 view pivots at (100,
		// 50).
		this.fromX = resolveSize(this.fromXType, this.fromXValue, width,
				parentWidth);
		this.toX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
		this.fromY = resolveSize(this.fromYType, this.fromYValue, height,
				parentHeight);
		this.toY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
		this.pivotX = resolveSize(this.pivotXType, this.pivotXValue, width,
				parentWidth);
		this.pivotY = resolveSize(this.pivotYType, this.pivotYValue, height,
				parentHeight);
	} 
}
