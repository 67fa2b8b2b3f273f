/*
 * Static int constants for the pull-to-refresh labels: pull, release and refreshing for the top,
 * the same three for the bottom, and one image description entry.
 */
package com.tq.ui;

public final class StringRes {

	public static final int pull_to_refresh_pull_label = 2131230720;

	public static final int pull_to_refresh_release_label = 2131230721;

	public static final int pull_to_refresh_refreshing_label = 2131230722;

	public static final int pull_to_refresh_from_bottom_pull_label = 2131230723;

	public static final int pull_to_refresh_from_bottom_release_label = 2131230724;

	public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230725;

	public static final int image_description = 2131230726;
}
