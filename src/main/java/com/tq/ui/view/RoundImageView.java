/*
 * Draws the image clipped to a rounded rectangle the size of the view. When border_width is above
 * zero, it then strokes a rounded border inside the same bounds. The radii and border are read
 * once in the constructor, and onDraw reuses them with the preallocated path, rect and paint.
 */
package com.tq.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tq.ui.StyleableRes;

/**
 * ImageView with rounded corners and an optional border. Attributes (StyleableRes.ImageView):
 * xradius and yradius (corner radii, default 5dp), border_width (default 0, no border) and
 * border_color (default white).
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float xRadius;
	private float yRadius;
	private float borderWidth;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This is 5dp in pixels, e.g. 10px at density 2.
		float defaultRadius = 5 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ImageView, defStyle, 0);
		borderWidth = a.getDimension(StyleableRes.ImageView_border_width, 0);
		int borderColor = a.getColor(StyleableRes.ImageView_border_color, Color.WHITE);
		xRadius = a.getDimension(StyleableRes.ImageView_xradius, defaultRadius);
		// yradius defaults to the already resolved xRadius, so giving only xradius yields equal
		// radii.
		yRadius = a.getDimension(StyleableRes.ImageView_yradius, xRadius);
		a.recycle();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, xRadius, yRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip before the border is drawn.
		canvas.restoreToCount(save);

		if (borderWidth > 0) {
			// A stroke is centred on its path, so the rect is inset by half the width to keep the
			// whole stroke inside the view. The radii shrink by the same half, not below 0, to
			// follow the clipped corner. For example, width 4 and radius 10 give an inset of 2 and
			// a radius of 8.
			float half = borderWidth / 2;
			rect.set(half, half, getWidth() - half, getHeight() - half);
			canvas.drawRoundRect(rect, Math.max(xRadius - half, 0), Math.max(yRadius - half, 0), borderPaint);
		}
	}
}
