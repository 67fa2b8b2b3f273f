package com.tq.shequ.activity.mainten;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MaintenQueueResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * Result handler for the queue request. It writes straight into QueueInfoActivity's fields and
 * refreshes its text.
 */
class QueueInfoCallback
    implements ResponseCallback
{

    QueueInfoCallback(QueueInfoActivity queueinfoactivity, String requestId)
    {
        activity = queueinfoactivity;
        this.requestId = requestId;
    }

    @Override
    public void onResult(BasicResponse response, String message)
    {
        // Drops the response if the screen is closing or if it was for an order number other than
        // the activity's current one, so a stale reply never overwrites newer data.
        if (activity.isFinishing() || !requestId.equals(activity.orderNo))
            return;
        // Cleared before either branch, so success and failure both end the load.
        activity.loaded = false;
        // A null response and any nonzero code are both failures; the message is shown and kept in
        // loadError.
        if (response == null || response.code != 0)
        {
            activity.showErrorText(message);
            activity.loadError = message;
            return;
        } else
        {
            MaintenQueueResponse maintenqueueresponse = (MaintenQueueResponse)response;
            // Success replaces the whole queue list and clears any earlier error.
            activity.queueList = maintenqueueresponse.maintenQueues;
            activity.updateQueueText();
            activity.loadError = null;
            return;
        }
    }

    final QueueInfoActivity activity;
    private final String requestId;
}
