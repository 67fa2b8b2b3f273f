/*
 * Static int constants for the refreshable widget's arrows, flip and rotate images, indicator
 * backgrounds and progress image, plus two sliding menu shadow entries.
 */
package com.tq.ui;

public final class DrawableRes {

	public static final int refreshable_widget_arrow_down = 2130837825;
	
	public static final int refreshable_widget_arrow_up = 2130837826;
	
	public static final int refreshable_widget_default_flip_bottom = 2130837827;
	
	public static final int refreshable_widget_default_flip_top = 2130837828;
	
	public static final int refreshable_widget_default_rotate = 2130837829;
	
	public static final int refreshable_widget_indicator_bg_bottom = 2130837830;
	
	public static final int refreshable_widget_indicator_bg_top = 2130837831;

	public static final int refreshable_widget_progress_drawable = 2130837832;
	
	/**
	 * The two sliding menu shadow constants are the only entries here outside the
	 * refreshable_widget group.
	 */
	public static final int sliding_menu_default_shadow_left = 2130837835;
	
	public static final int sliding_menu_default_shadow_right = 2130837836;

}
