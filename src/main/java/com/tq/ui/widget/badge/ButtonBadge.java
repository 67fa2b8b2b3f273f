package com.tq.ui.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count bubble over a view (a tab or a button). The target is moved into a new
 * FrameLayout, put where the target was in its parent with the target's layout params, and the
 * badge is laid over the target in one corner. Hidden until show().
 */
public class ButtonBadge extends TextView {

	/** Top-left corner of the target. */
	public static final int POSITION_TOP_LEFT = 1;

	/** Top-right corner of the target (the default). */
	public static final int POSITION_TOP_RIGHT = 7;

	private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public ButtonBadge(Context context, View target) {
		super(context);
		this.target = target;

		float density = getResources().getDisplayMetrics().density;
		int radius = (int) (8 * density);
		float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(BADGE_COLOR);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth(radius * 2);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		attach();
	}

	private void attach() {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		ViewGroup.LayoutParams params = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, createParams());
	}

	private FrameLayout.LayoutParams createParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) (2 * getResources().getDisplayMetrics().density);
		lp.gravity = Gravity.TOP | (badgePosition == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT);
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}

	/**
	 * Puts the badge in a corner of the target: POSITION_TOP_LEFT or POSITION_TOP_RIGHT.
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		if (getParent() != null) {
			setLayoutParams(createParams());
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
