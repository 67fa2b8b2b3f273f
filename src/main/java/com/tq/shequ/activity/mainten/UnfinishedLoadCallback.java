/*
 * Applies one page of the unfinished-orders list to MyMaintenActivity when its list request
 * returns. A reply is dropped if the activity is finishing or the session id has changed since the
 * request was sent. A first page (extend false) replaces the list and stamps a new refresh time,
 * while a next page is appended. After a success the list, time and paging state go to the prefs
 * cache, and on any accepted reply the loading flag, footer, empty view and time label are reset.
 */
package com.tq.shequ.activity.mainten;

import android.view.View;

import com.tq.shequ.PrefsListCache;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MaintenOrderListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class UnfinishedLoadCallback implements ResponseCallback {

    final MyMaintenActivity activity;
    private final boolean extend;
    private final String oldSid;

    UnfinishedLoadCallback(MyMaintenActivity activity, String oldSid, boolean extend) {
        this.activity = activity;
        this.oldSid = oldSid;
        this.extend = extend;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        // Comparing with the sid captured at send time keeps a reply from an earlier login out of
        // the current user's list and cache.
        if (!activity.isFinishing() && UserSession.isCurrentSid(oldSid)) {
            if (response != null && response.code == 0) {
                MaintenOrderListResponse result = (MaintenOrderListResponse) response;
                if (activity.unfinishedMaintenList == null) {
                    activity.unfinishedMaintenList = new ArrayList();
                }

                // Only a first page takes a new refresh time; an appended page keeps the time of
                // the last full reload, and that older time is what gets saved.
                if (!extend) {
                    activity.unfinishedUpdateTime = System.currentTimeMillis();
                    activity.unfinishedMaintenList.clear();
                }
                
                activity.unfinishedMaintenList.addAll(result.orders);
                // A page of 20 (the page size loadUnfinished requests) sets state 3 so
                // UnfinishedLoadMoreListener may fetch more; 19 orders or an empty page sets 1.
                // The check looks only at this page, not the merged list.
                if (!CollectionUtil.isEmpty(result.orders)
                        && result.orders.size() >= 20) {
                    activity.unfinishedState = 3;
                } else {
                    activity.unfinishedState = 1;
                }
                
                PrefsListCache cache = UserSession.getMaintenUnfinishData();
                cache.save(activity.unfinishedMaintenList, activity.unfinishedUpdateTime, activity.unfinishedState); 
                activity.unfinishedAdapter.notifyDataSetChanged();
            } else {
                // Errors are toasted only while the unfinished list is the visible tab.
                if (activity.unfinishedListView.getVisibility() == View.VISIBLE) {
                    activity.showToastText(errorMsg);
                }
            }
            // Runs on success and failure alike, so the flag, footer and pull-down mode are
            // restored after every reply that passes the checks above.
            activity.unfinishedLoading = false;
            activity.finishLoadMore(false);
            activity.updateUnfinishedEmptyView();
            activity.updateUnfinishedTime();
        }
    }
}
