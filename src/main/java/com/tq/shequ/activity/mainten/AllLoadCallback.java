/*
 * Applies one page of the all-orders list to MyMaintenActivity when its list request returns. A
 * reply is dropped if the activity is finishing or the session id has changed since the request
 * was sent. A first page (extend false) replaces the list and stamps a new refresh time, while a
 * next page is appended. After a success the list, time and paging state go to the prefs cache,
 * and on any accepted reply the loading flag, footer, empty view and time label are reset.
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

class AllLoadCallback implements ResponseCallback {

    final MyMaintenActivity activity;
    private final boolean extend;
    private final String oldSid;

    AllLoadCallback(MyMaintenActivity activity, String oldSid, boolean extend) {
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
                if (activity.allMaintenList == null) {
                    activity.allMaintenList = new ArrayList();
                }

                // Only a first page takes a new refresh time; an appended page keeps the time of
                // the last full reload, and that older time is what gets saved.
                if (!extend) {
                    activity.allUpdateTime = System.currentTimeMillis();
                    activity.allMaintenList.clear();
                }
                
                // A page of 20 (the page size loadAll requests) sets state 3 so
                // AllLoadMoreListener may fetch more; 19 orders or an empty page sets 1 and stops
                // paging. The state depends only on this page, not on the total.
                if (!CollectionUtil.isEmpty(result.orders)
                        && result.orders.size() >= 20) {
                    activity.allState = 3;
                } else {
                    activity.allState = 1;
                }

                activity.allMaintenList.addAll(result.orders);
                PrefsListCache cache = UserSession.getMaintenAllData();
                // The merged list is saved with its time and state, and onCreate reads all three
                // back, so paging can go on after a restart.
                cache.save(activity.allMaintenList, activity.allUpdateTime, activity.allState); 
                activity.allAdapter.notifyDataSetChanged();
            } else {
                // Errors are toasted only while the all list is the visible tab.
                if (activity.allListView.getVisibility() == View.VISIBLE) {
                    activity.showToastText(errorMsg);
                }
            }
            activity.allLoading = false;
            activity.finishLoadMore(true);
            activity.updateAllEmptyView();
            activity.updateAllTime();
        }
    }
}
