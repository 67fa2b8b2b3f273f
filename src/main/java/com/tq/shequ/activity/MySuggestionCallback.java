/*
 * Applies one page of the user's suggestions to MySuggestionActivity. A first page (loadMore
 * false) replaces the list and stamps lastUpdateTime, while a later page appends to it. The list,
 * time and listState are saved to the session's suggestion store before the adapter redraws. On
 * failure the error text is shown, and in either case loading is cleared and the refresh, empty
 * view and time label are updated.
 */
package com.tq.shequ.activity;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MySuggestionListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class MySuggestionCallback implements ResponseCallback {
    final MySuggestionActivity activity;
    private final String sid;
    private final boolean loadMore;

    MySuggestionCallback(MySuggestionActivity activity, String sid, boolean loadMore) {
        this.activity = activity;
        this.sid = sid;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        // A reply made under a sid that is no longer current, or one arriving while the screen
        // closes, is dropped after only clearing loading. This keeps replies from an earlier
        // session out of the list.
        if (activity.isFinishing() || UserSession.isCurrentSid(sid) == false) {
            activity.loading = false;
            return;
        }

        if (response != null && response.code == 0) {
            MySuggestionListResponse resp = (MySuggestionListResponse) response;
            if (activity.suggestionList == null) {
                activity.suggestionList = new ArrayList<CommunityEvent>();
            }

            if (loadMore == false) {
                activity.suggestionList.clear();
                activity.lastUpdateTime = System.currentTimeMillis();
            }
            // resp.suggestions must be non-null here, since addAll throws on null.
            activity.suggestionList.addAll(resp.suggestions);
            // a full page means more may follow (3), otherwise everything is loaded (1)
            if (CollectionUtil.isEmpty(resp.suggestions) == false && resp.suggestions.size() >= 10) {
                // For example, a page of 10 sets 3, while a page of 7 or an empty page sets 1.
                activity.listState = 3;
            } else {
                activity.listState = 1;
            }
            // The store receives the whole accumulated list, not just this page.
            UserSession.getMySuggestionData().save(activity.suggestionList, activity.lastUpdateTime, activity.listState);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errMsg);
        }

        activity.loading = false;
        activity.finishRefresh();
        activity.updateEmptyView();
        activity.updateLastUpdatedLabel();
    }
}
