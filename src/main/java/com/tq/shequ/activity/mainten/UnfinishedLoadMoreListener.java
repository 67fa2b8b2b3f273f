package com.tq.shequ.activity.mainten;

import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;

class UnfinishedLoadMoreListener implements OnLastItemVisibleListener {
    final MyMaintenActivity activity;

    UnfinishedLoadMoreListener(MyMaintenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // state 3 means the last page was full, so more items may follow
        if (activity.unfinishedState == 3 && !activity.unfinishedLoading) {
            activity.scrollToLast(false);
            activity.loadUnfinished(true);
        }
    }
}
