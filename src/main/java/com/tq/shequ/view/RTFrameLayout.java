/*
 * Plays an icon flying from one view to another over a full-area overlay. The layout stays
 * invisible until startFlyAnimation runs. On the first call it creates a 26dp ImageView child and
 * caches its own global rectangle. Each call places the icon over the centre of the start view,
 * using that cached rectangle to convert screen coordinates into local ones. It then runs a
 * FrameRotateAnimation across the distance between the two views' centres. onAnimationEnd hides
 * the layout again.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tq.shequ.R;

/**
 * 在两个View之间播放图标移动动画的容器
 */
public class RTFrameLayout extends FrameLayout implements Animation.AnimationListener {

	/**
	 * 正在执行动画的图标
	 */
	private ImageView animImage;

	/**
	 * The animation length is in milliseconds.
	 */
	private int duration;

	private int imageWidth;
	private int imageHeight;

	/**
	 * 本控件的范围
	 */
	private Rect bounds;

	public RTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RTFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RTFrameLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// The layout stays hidden until an animation starts, so it does not block or show over the
		// views beneath it.
		setVisibility(View.INVISIBLE);
		imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26,
				getResources().getDisplayMetrics());
		imageHeight = imageWidth;
		duration = 1000;
	}

	/**
	 * 开始动画
	 * 
	 * @param start
	 *            动画初始位置的View
	 * @param end
	 *            目标位置的View
	 * @param icon
	 *            动画中显示的图标，为null时采用默认的图标
	 */
	public void startFlyAnimation(View start, View end, Drawable icon) {
		// The icon and this layout's global position are set up only once. Later calls reuse the
		// cached bounds, even if the layout has moved since.
		if (animImage == null || bounds == null) {
			animImage = new ImageView(getContext());
			addView(animImage);

			LayoutParams lp = new LayoutParams(imageWidth, imageHeight);
			animImage.setLayoutParams(lp);

			// 保存自身的全局位置
			bounds = new Rect();
			getGlobalVisibleRect(bounds);
		}
		// 开始位置和结束位置
		Rect sBounds = new Rect();
		start.getGlobalVisibleRect(sBounds);

		Rect eBounds = new Rect();
		end.getGlobalVisibleRect(eBounds);

		// 起始点
		LayoutParams lp = (LayoutParams) animImage.getLayoutParams();
		// Centres the icon horizontally on the start view's centre, converting to this layout's
		// coordinates by subtracting bounds.left.
		lp.leftMargin = (sBounds.left - bounds.left + sBounds.right - bounds.left - lp.width) / 2;
		// This centres the icon vertically in the same way as leftMargin. For example, a start
		// view from 300 to 400 with bounds.top 100 and a 26 px icon gives (200 + 300 - 26) / 2 =
		// 237.
		lp.topMargin = (sBounds.top + (-bounds.top) + sBounds.bottom - bounds.top - lp.height) / 2;
		animImage.setLayoutParams(lp);

		if (icon != null) {
			animImage.setImageDrawable(icon);
		} else {
			animImage.setImageResource(R.drawable.default_photo);
		}

		// This is the distance between the two centres. For example, a start centre x of 100 and
		// an end centre x of 500 give dx = 400.
		int dx = (eBounds.left + eBounds.right - sBounds.right - sBounds.left)/ 2;
		int dy = (eBounds.top + eBounds.bottom - sBounds.top - sBounds.bottom)/ 2;

		FrameRotateAnimation animation = new FrameRotateAnimation(this, 0, dx, 0, dy, 0, 720);
		animation.setAnimationListener(this);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		// fillAfter is false, so the icon does not stay at the end position. fillBefore is true,
		// so it is drawn from the starting frame.
		animation.setFillAfter(false);
		animation.setFillBefore(true);
		setVisibility(View.VISIBLE);
		animImage.startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The layout becomes GONE, not INVISIBLE as set at construction. The next
		// startFlyAnimation makes it visible again.
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
