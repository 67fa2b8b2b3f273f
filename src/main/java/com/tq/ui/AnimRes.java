/*
 * Four static int constants for slide-in and slide-out entries; the final class acts only as a
 * namespace for these values.
 */
package com.tq.ui;

public final class AnimRes {

	public static final int refreshable_widget_slide_in_from_bottom = 2130968582;
	
	public static final int refreshable_widget_slide_in_from_top = 2130968583;
	
	public static final int refreshable_widget_slide_out_to_bottom = 2130968584;
	
	public static final int refreshable_widget_slide_out_to_top = 2130968585;
}
