/*
 * Shows the outcome of a payment identified by pay type and trade number. When a positive amount
 * and trade time arrive through the intent or saved state, the result is shown directly. Otherwise
 * a PayOrderStatusRequest is sent with a PayResultCallback given this activity, and a loading view
 * is shown. showPayResult picks the success layout only when both totalPrice and tradeTime are
 * positive. All four values go into the saved state so a recreated screen keeps them.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.PayOrderStatusRequest;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.view.PriceView;

public class PayResutlActivity extends StatusActivity implements View.OnClickListener {

    private PriceView totalPriceView;
    private TextView payTypeView;
    private TextView tradeTimeView;

    private View failedLayout;
    private TextView failedTextView;
    private View successLayout;

    private int payType;
    private String tradeNo;
    long tradeTime;
    double totalPrice;

    /**
     * Passes only the pay type and trade number. Without "extra_total_price", onCreate leaves
     * amount and time at 0 and queries the server.
     */
    public static void start(Activity activity, int payType, String tradeNo) {
        Intent intent = new Intent(activity, PayResutlActivity.class);
        intent.putExtra("extra_pay_type", payType);
        intent.putExtra("extra_trade_no", tradeNo);
        activity.startActivity(intent);
    }

    /**
     * The message is used only in the failure branch. E.g. totalPrice 12.5 with tradeTime 0 still
     * shows the failure layout with the message.
     */
    final void showPayResult(String message) {
        showContentLayout();

        if (totalPrice <= 0 || tradeTime <= 0) {// 显示支付错误提示
            failedLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            failedTextView.setText(message);
        } else {
            failedLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            totalPriceView.setPrice(totalPrice);
            tradeTimeView.setText(DateFormatUtil.formatDateTime(tradeTime));
            // Same mapping as the order screen: 0 and 1 pick the two payment strings, and other
            // values leave the text unchanged.
            if (payType == 0) {
                payTypeView.setText(R.string.business_alipay);
            } else if (payType == 1) {
                payTypeView.setText(R.string.business_pay_wc);
            }
        }
    }

    /**
     * When offline, shows the failure layout with the network message instead of a loading view.
     */
    private void queryPayResult() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            PayOrderStatusRequest request = new PayOrderStatusRequest(UserSession.getSid(), payType,
                    tradeNo);
            new ApiResponseHandler(request, new PayResultCallback(this));
            ApiClient.send(request);
            showLoadingLayout();
        } else {
            showPayResult(getString(R.string.errcode_network_unavailable));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                queryPayResult();
                break;
            // Finishes after opening the order list, so Back does not come back to this screen.
            case R.id.to_my_order:
                MyOrderListActivity.start(this, true);
                finish();
                break;
            case R.id.to_main:
                startMainActivity("tab_main");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        // INVISIBLE keeps the title bar's layout while hiding the back and right actions.
        findViewById(R.id.action_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.action_right).setVisibility(View.INVISIBLE);
        setTitle(R.string.my_order);

        if (savedInstanceState != null) {
            payType = savedInstanceState.getInt("extra_pay_type");
            tradeNo = savedInstanceState.getString("extra_trade_no");
            tradeTime = savedInstanceState.getLong("extra_trade_time");
            totalPrice = savedInstanceState.getDouble("extra_total_price");
        } else {
            Bundle bundle = getIntent().getExtras();
            payType = bundle.getInt("extra_pay_type");
            tradeNo = bundle.getString("extra_trade_no");
            // Amount and time are read only when the amount key is present; otherwise both stay at
            // 0.
            if (bundle.containsKey("extra_total_price")) {
                totalPrice = bundle.getDouble("extra_total_price");
                tradeTime = bundle.getLong("extra_trade_time");
            }
        }

        totalPriceView = (PriceView) findViewById(R.id.total_price);
        payTypeView = (TextView) findViewById(R.id.business_pay_type);
        tradeTimeView = (TextView) findViewById(R.id.business_trade_time);
        successLayout = findViewById(R.id.success_layout);
        failedLayout = findViewById(R.id.failed_layout);
        failedTextView = (TextView) findViewById(R.id.failed_text);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.to_my_order).setOnClickListener(this);
        findViewById(R.id.to_main).setOnClickListener(this);

        // Bundle.getInt returns 0 for a missing key, so an absent pay type reads as 0 and passes
        // this check. Only an explicit -1 or an empty trade number throws.
        if (payType == -1 || TextUtils.isEmpty(tradeNo)) {
            throw new RuntimeException();
        }
        // If either value is missing, the server is queried. Otherwise both are positive, so
        // showPayResult takes the success branch.
        if (tradeTime <= 0 || totalPrice <= 0) {
            queryPayResult();
        } else {
            showPayResult(getString(R.string.business_pay_wait));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("PayResutlActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("PayResutlActivity");
        PageTracker.onResume(this);
    }

    /**
     * Saving amount and time lets a recreated screen skip the query once the result is known.
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("extra_trade_no", tradeNo);
        out.putInt("extra_pay_type", payType);
        out.putDouble("extra_total_price", totalPrice);
        out.putLong("extra_trade_time", tradeTime);
    }
}
