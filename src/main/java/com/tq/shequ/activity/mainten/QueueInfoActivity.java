/*
 * Shows where one order stands in a queue, with a list of queue entries. The order number comes
 * from saved state or the order_no extra, and onCreate starts loadQueueInfo, which sends a request
 * with a QueueInfoCallback built from this activity and the order number. onResume picks the
 * loading layout, the queue text or the error message from loading, loadError and queueList.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.MaintenQueueRequest;

import java.util.ArrayList;

public class QueueInfoActivity extends StatusActivity {

    /**
     * Order whose queue is shown; the value at send time goes with each request to
     * QueueInfoCallback.
     */
    String orderNo;
    /**
     * Error text that onResume shows; null or empty means there is no error.
     */
    String loadError;
    // set while a queue request is in progress
    boolean loading;
    /**
     * Read by updateQueueText through its size, so it must be set before that runs.
     */
    ArrayList queueList;
    private TextView queueText;

    private QueueListAdapter queueAdapter;

    public static void start(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, QueueInfoActivity.class);
        intent.putExtra("order_no", orderNo);
        activity.startActivity(intent);
    }

    /**
     * Saved state wins and clears loading. From the intent, a different order number replaces
     * orderNo and clears loading, so a request for the old order does not block one for the new;
     * the same number keeps the current flag.
     */
    private void readArguments(Intent intent, Bundle savedInstanceState) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (savedInstanceState != null) {
            orderNo = savedInstanceState.getString("order_no");
            loading = false;
        } else if (extras != null && extras.containsKey("order_no")) {
            String newOrderNo = extras.getString("order_no");
            if (!newOrderNo.equals(orderNo)) {
                orderNo = newOrderNo;
                loading = false;
            }
        }
    }

    final void updateQueueText() {
        // The shown number is the list size plus one: with 3 entries queue_format gets 4.
        queueText.setText(String.format(getString(R.string.queue_format), queueList.size() + 1));
        queueAdapter.notifyDataSetChanged();
        showContentLayout();
    }

    /**
     * The order id at send time goes to the callback with the request. Offline, loading stays false
     * and the error is kept for onResume.
     */
    private void loadQueueInfo() {
        if (!loading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                MaintenQueueRequest request = new MaintenQueueRequest(UserSession.getSid(), orderNo);
                new ApiResponseHandler(request, new QueueInfoCallback(this, orderNo));
                loading = true;
                showLoadingLayout();
                ApiClient.send(request);
            } else {
                showErrorResource(R.string.errcode_network_unavailable);
                loadError = QueueInfoActivity.this.getString(R.string.errcode_network_unavailable);
            }
        }
    }
    
    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainten_queue_info);
        setTitle(R.string.queue_info);
        readArguments(getIntent(), savedInstanceState);
        queueText = (TextView) findViewById(R.id.queue);
        findViewById(R.id.icon_arrow_right).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.listview);
        queueAdapter = new QueueListAdapter(this);
        listView.setAdapter(queueAdapter);
        if (!loading) {
            loadQueueInfo();
        }
    }

    @Override
    public void onPause() {
        // Tracking ends before super.onPause, the reverse of the order in onResume.
        PageTracker.onPageEnd("QueueInfoActivity");
        PageTracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("QueueInfoActivity");
        PageTracker.onResume(this);
        // loading is checked first, so a request in flight shows the loading layout even if an
        // older error is stored.
        if (loading) {
            showLoadingLayout();
        } else if (TextUtils.isEmpty(loadError)) {
            // With no stored error, updateQueueText reads queueList.size(), so queueList must be
            // set whenever loading is false and loadError is empty.
            updateQueueText();
        } else {
            showErrorText(loadError);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored with putSerializable and read back with getString, which works because the value
        // is a String.
        outState.putSerializable("order_no", orderNo);
    }
}
