/*
 * Handles the reply to a maintenance-queue request for QueueInfoActivity. It writes the queue or
 * the error into the activity's fields and refreshes the activity's display.
 */
package com.tq.shequ.activity.mainten;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MaintenQueueResponse;
import com.tq.shequ.api.ResponseCallback;

class QueueInfoCallback
    implements ResponseCallback
{

    QueueInfoCallback(QueueInfoActivity activity, String requestOrderNo)
    {
        this.activity = activity;
        this.requestOrderNo = requestOrderNo;
    }

    @Override
    public void onResult(BasicResponse response, String message)
    {
        // A reply is dropped without touching loading if it arrives while the activity is closing,
        // or if it is for an order number other than the one the activity now shows.
        if (activity.isFinishing() || !requestOrderNo.equals(activity.orderNo))
            return;
        activity.loading = false;
        if (response == null || response.code != 0)
        {
            activity.showErrorText(message);
            activity.loadError = message;
            return;
        } else
        {
            MaintenQueueResponse queueResponse = (MaintenQueueResponse)response;
            activity.queueList = queueResponse.maintenQueues;
            activity.updateQueueText();
            activity.loadError = null;
            return;
        }
    }

    final QueueInfoActivity activity;
    private final String requestOrderNo;
}
