package com.tq.shequ.activity.mainten;

import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;

class AllLoadMoreListener implements OnLastItemVisibleListener {
    final MyMaintenActivity activity;

    AllLoadMoreListener(MyMaintenActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the last row becomes visible. scrollToLast runs first, so the footer spinner
     * shows before the request.
     */
    @Override
    public void onLastItemVisible() {
        // state 3 means the last page was full, so more items may follow
        if (activity.allState == 3 && !activity.allLoading) {
            activity.scrollToLast(true);
            activity.loadAll(true);
        }
    }
}
