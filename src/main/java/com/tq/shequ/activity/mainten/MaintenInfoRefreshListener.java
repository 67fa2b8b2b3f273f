/*
 * On pull-to-refresh in MaintenInfoActivity, ends the pull animation at once and refetches the
 * order by the activity's current orderNo, so any progress display during the fetch is left to
 * fetchOrder.
 */
package com.tq.shequ.activity.mainten;

import com.tq.ui.widget.refreshable.OnRefreshListener;
import com.tq.ui.widget.refreshable.RefreshView;

class MaintenInfoRefreshListener implements OnRefreshListener {

    final MaintenInfoActivity activity;
    
    MaintenInfoRefreshListener(MaintenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshView refreshView) {
        refreshView.onRefreshComplete();
        activity.fetchOrder(activity.orderNo);
    }
}
