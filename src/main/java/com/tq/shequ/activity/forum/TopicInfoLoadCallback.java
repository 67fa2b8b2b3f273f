/*
 * Applies a topic-detail response to TopicInfoActivity and ignores it if the activity is finishing
 * or has moved on to another topic id. On success a copy of the topic is cached and bound; on
 * failure bindTopic gets the error text.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.ItemCache;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteTopicInfoResponse;
import com.tq.shequ.api.ResponseCallback;

class TopicInfoLoadCallback implements ResponseCallback {
    final TopicInfoActivity activity;
    private final String expectedId;

    TopicInfoLoadCallback(TopicInfoActivity activity, String id) {
        this.activity = activity;
        expectedId = id;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!activity.isFinishing() && expectedId.equals(activity.topicId)) {
            // loadingTopic is cleared only for a response that still matches the current topic.
            activity.loadingTopic = false;
            if (response != null && response.code == 0) {
                NoteTopicInfoResponse r = (NoteTopicInfoResponse) response;
                activity.topic = r.topic.copy();
                ItemCache.putTopic(activity.topic);
                activity.bindTopic(null);
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.bindTopic(error);
            }
        }
    }
}
