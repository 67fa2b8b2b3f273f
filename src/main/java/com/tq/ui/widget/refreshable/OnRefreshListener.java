package com.tq.ui.widget.refreshable;

/**
 * Called when the user releases a pull far enough, from either end.
 */
public interface OnRefreshListener {

	void onRefresh(RefreshView refreshView);
}
