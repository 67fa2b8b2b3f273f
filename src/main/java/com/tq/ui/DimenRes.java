/*
 * Static int constants named after the refreshable widget's header, footer and indicator sizes.
 * They are compile-time constants, so any class that reads them gets the value copied in when it
 * is compiled, and it must be rebuilt when a value here changes.
 */
package com.tq.ui;

public final class DimenRes {

	public static final int refreshable_widget_header_footer_bottom_padding = 2131099652;
	
	public static final int refreshable_widget_header_footer_top_padding = 2131099651;
	
	public static final int refreshable_widget_header_footer_height = 2131099653;

	public static final int refreshable_widget_header_image_width = 2131099654;

	public static final int refreshable_widget_header_text_left_margin = 2131099655;

	public static final int refreshable_widget_indicator_internal_padding = 2131099650;
	
	public static final int refreshable_widget_indicator_corner_radius = 2131099649;
	
	public static final int refreshable_widget_indicator_right_padding = 2131099648;
	
	public static final int refreshable_widget_header_text_width = 2131099656;
	
	public static final int refreshable_widget_header_sub_text_size = 2131099659;
	
	public static final int refreshable_widget_header_sub_text_top = 2131099658;
	
	public static final int refreshable_widget_header_text_size = 2131099657;
}
