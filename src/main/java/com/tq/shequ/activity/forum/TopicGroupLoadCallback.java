/*
 * Applies a group-list response to TopicGroupActivity. On success it refills groupList, records
 * the update time, caches the list and refreshes the adapter; on failure it shows the error. In
 * both cases it ends the loading state and updates the pull-to-refresh view, the empty state and
 * the last-updated label.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteGroupListResponse;
import com.tq.shequ.api.ResponseCallback;

import java.util.ArrayList;

class TopicGroupLoadCallback implements ResponseCallback {
    final TopicGroupActivity activity;
    private final String ownerId;

    TopicGroupLoadCallback(TopicGroupActivity activity, String ownerId) {
        this.activity = activity;
        this.ownerId = ownerId;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        // The result is dropped if the activity is finishing or if the current garden is no longer
        // the one the request was made for, so a late response cannot overwrite another garden's
        // list.
        if (!activity.isFinishing()
                && ownerId.equals(ShequApplication.getInstance().getGardenId())) {
            if (response != null && response.code == 0) {
                NoteGroupListResponse r = (NoteGroupListResponse) response;
                if (activity.groupList == null) {
                    activity.groupList = new ArrayList();
                }
                activity.lastUpdateTime = System.currentTimeMillis();
                // The list is cleared and refilled in place, so the adapter, which reads
                // activity.groupList, keeps seeing the same object.
                activity.groupList.clear();
                activity.groupList.addAll(r.groups);
                // The cache entry is saved with the same timestamp that the last-updated label
                // will show.
                CacheRegistry.getForumCache().save(activity.groupList,
                        activity.lastUpdateTime, 1, activity.currentGroupKey);
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.showToastText(error);
            }
            activity.loading = false;
            activity.refreshList.onRefreshComplete();
            activity.updateEmptyState();
            activity.updateLastUpdatedLabel();
        }
    }
}
