/*
 * Merges a page of reply floors into TopicInfoActivity: older pages are appended at the end and
 * newer pages are inserted at the front. It also updates the reply count and clears the matching
 * loading flag whether or not the request succeeded.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteFloorsResponse;
import com.tq.shequ.api.ResponseCallback;

import java.util.ArrayList;

class TopicReplyLoadCallback implements ResponseCallback {
    final TopicInfoActivity activity;
    private final boolean append;

    TopicReplyLoadCallback(TopicInfoActivity activity, boolean append) {
        this.activity = activity;
        this.append = append;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!activity.isFinishing()) {
            boolean noMore = false;
            if (response != null && response.code == 0) {
                NoteFloorsResponse r = (NoteFloorsResponse) response;
                if (activity.floors == null) {
                    activity.floors = new ArrayList<>();
                }
                if (append) {
                    activity.floors.addAll(r.floors);
                } else {
                    activity.floors.addAll(0, r.floors);
                }
                if (activity.topic != null) {
                    activity.topic.setReplyNum(r.replyNum);
                }
                activity.countView.setText(String.valueOf(r.replyNum));
                // A page of fewer than 10 floors is taken as the last one; on failure noMore stays
                // false, so the footer still offers more.
                noMore = r.floors.size() < 10;
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.showToastText(error);
            }
            // Only the older-page path updates the footer; both paths refresh the header.
            if (append) {
                activity.loadingOlder = false;
                activity.updateFooter(noMore);
                activity.updateHeaderVisibility();
            } else {
                activity.loadingNewer = false;
                activity.updateHeaderVisibility();
            }
        }
    }
}
