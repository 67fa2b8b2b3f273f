package com.tq.ui.widget.refreshable;

/**
 * Called once each time the last row of a refreshable list comes into view.
 */
public interface OnLastItemVisibleListener {

	void onLastItemVisible();
}
