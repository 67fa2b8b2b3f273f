/*
 * Handles the reply-count response: for a positive count sent for the still-current user, it
 * stores the count and the server's date in UserSession and, when the app is not in the
 * foreground, posts a notification that opens the main screen on the message tab's feedback item.
 */
package com.tq.shequ.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tq.shequ.NotificationHelper;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteReplayCountResponse;
import com.tq.shequ.api.ResponseCallback;

class FeedbackNotifyCallback implements ResponseCallback {
    private final String userId;

    FeedbackNotifyCallback(String userId) {
        this.userId = userId;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!UserSession.isCurrentUserId(userId)) {
            return;
        }

        if (response == null || response.code != 0) {
            return;
        }

        NoteReplayCountResponse resp = (NoteReplayCountResponse) response;
        if (resp.count <= 0) {
            return;
        }

        UserSession.updateFeedbackRemain(resp.nowDate, resp.count);

        // Stores first and then returns while the app is in the foreground, so a visible screen
        // gets the new count without a notification.
        if (ShequApplication.isAppOnTop()) {
            // in activity
            return;
        }

        Context context = ShequApplication.getInstance();
        String text = String.format(context.getString(R.string.format_remain_feedback),
                resp.count);

        PendingIntent pIntent = null;
        Intent intent = new Intent(context, ShequMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "tab_message");
        intent.putExtra("current_id", R.id.feedback);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
        // its extras.
        pIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotificationWithAppTitle(ShequApplication.getInstance(), pIntent, text, 104);
    }
}
