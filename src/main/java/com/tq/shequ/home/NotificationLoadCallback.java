package com.tq.shequ.home;

import android.view.View;

import com.tq.shequ.PrefsListCache;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MessageListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Message2;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * Handles a page of notifications for MessageFragment, under the same session and fragment checks
 * as the feedback callback.
 */
class NotificationLoadCallback implements ResponseCallback {

    final MessageFragment owner;
    private final boolean append;
    private final String requestSid;

    NotificationLoadCallback(MessageFragment owner, String requestSid, boolean append) {
        this.owner = owner;
        this.requestSid = requestSid;
        this.append = append;
    }

    @Override
    public void onResult(BasicResponse response, final String errorMessage) {
        // Stale replies, for a finished fragment or another session, only clear the loading flag
        // so the next request can go out.
        if (!owner.isFinished() && UserSession.isCurrentSid(requestSid)) {
            if (response != null && response.code == 0) {
                MessageListResponse messageResponse = (MessageListResponse) response;

                if (owner.notifications == null) {
                    owner.notifications = new ArrayList<Message2>();
                }

                // A refresh clears the list and stamps the refresh time; an append keeps both.
                if (!append) {
                    owner.notificationLastUpdate = System.currentTimeMillis();
                    owner.notifications.clear();
                }

                // 当返回记录数小于pageSize时，需要禁用上拉加载
                if (CollectionUtil.isEmpty(messageResponse.messages) || messageResponse.messages.size() < 20) {
                    owner.notificationPageState = 1;
                } else {
                    owner.notificationPageState = 3;
                }
                owner.notifications.addAll(messageResponse.messages);
                PrefsListCache cache = UserSession.getNotificationData();
                cache.save(owner.notifications, owner.notificationLastUpdate, owner.notificationPageState);

                // The server's unread count updates the badge after every successful page,
                // appended ones included.
                UserSession.updateNotificationRemain(messageResponse.time, messageResponse.remainder);
                owner.notificationAdapter.notifyDataSetChanged();
            } else {
                // Errors are shown only when the notification list is on screen.
                if (owner.notificationList.getVisibility() == View.VISIBLE) {
                    owner.showToast(errorMessage);
                }
            }

            // Cleared before updateNotificationEmptyView so an empty list shows its "no data"
            // text.
            owner.notificationLoading = false;
            owner.notificationList.onRefreshComplete();
            owner.updateNotificationMode();
            owner.updateNotificationEmptyView();
            owner.updateNotificationUpdateLabel();
        } else {
            owner.notificationLoading = false;
        }
    }

}
