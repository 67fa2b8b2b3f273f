/*
 * A TextView that draws a solid colour band diagonally across itself and then draws its text on
 * top, with both rotated by ±45°. The constructor reads a colour, a band height and an angle from
 * StyleableIds.RotateTextView attributes 0, 1 and 2. It turns the height and the text size into
 * offset. draw rotates and shifts the canvas, fills the band, calls super.draw inside the same
 * transform and then restores the canvas.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.StyleableIds;

public class RotateTextView extends TextView {

	/** 旋转的角度 */
	private int angle;

	/**
	 * This is the band's full height: twice the height attribute plus the text size. For example,
	 * 4 px and a text size of 30 give 38, so the band reaches 19 px above and below the centre.
	 */
	private int offset;
	
	private Paint paint;
	
	private Rect bounds;

	public RotateTextView(Context context) {
		this(context, null);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RotateTextView,
				defStyle, 0);
		angle = a.getInt(2, 45);
		int height = a.getDimensionPixelSize(1, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
		int color = a.getColor(0, context.getResources().getColor(R.color.red));
		a.recycle();
		
		offset = (int) (2 * height  + getTextSize());
		
		paint = new Paint();
		paint.setColor(color);
		
		bounds = new Rect();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	

	@Override
	public void draw(Canvas canvas) {
		// The saved count is restored only after super.draw, so the text gets the same rotation
		// and shift as the band.
		int count = canvas.save();

		final int width = getWidth();
		final int height = getHeight();
		final int dis = offset/ 2;

		// Angles 315 and 135 rotate by 315; all others rotate by 45. Angles 315 and 45 shift the
		// band up by dis; all others shift it down.
		if (angle == 315 || angle == 135) {
			canvas.rotate(315, width / 2, height / 2);
		} else {
			canvas.rotate(45, width / 2, height / 2);
		}
		if (angle == 315 || angle == 45) {
			canvas.translate(0, -dis);
		} else {
			canvas.translate(0, dis);
		}
		
		// The band reaches half the width past each side, so it still spans the view's corners
		// after rotation.
		bounds.left = -width/2;
		bounds.right = width + width/2;
		bounds.top = height/2 - dis;
		bounds.bottom = height/2 + dis;
		
		canvas.drawRect(bounds, paint);
		
		super.draw(canvas);
		canvas.restoreToCount(count);
	}
}
