/*
 * Two static int constants, one for the refreshable header and one for the sliding menu.
 */
package com.tq.ui;

public final class LayoutRes {

	public static final int refreshable_header  = 2130903213;
	
	public static final int sliding_menu = 2130903214;
	
}
