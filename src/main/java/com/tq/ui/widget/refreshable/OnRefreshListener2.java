package com.tq.ui.widget.refreshable;

/**
 * Called when the user releases a pull far enough; tells a pull down at the top from a pull up
 * at the bottom.
 */
public interface OnRefreshListener2 {

	void onPullDownToRefresh(RefreshView refreshView);

	void onPullUpToRefresh(RefreshView refreshView);
}
