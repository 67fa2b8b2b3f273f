/*
 * Shows one service order's details inside a pull-to-refresh list. onCreate takes the order from
 * saved state or the launching intent and wraps the list in an inflated header and footer. It then
 * fills the fixed fields once with bindOrderInfo and the status-dependent parts with
 * refreshOrderStatus. A pull-down, or the first onResume of a fresh launch, calls loadOrderDetail,
 * which sends a detail request handled by an OrderDetailCallback that is given this activity and
 * the session id. The isRequesting flag blocks new requests while it is true.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ServeOrderDetailRequest;
import com.tq.shequ.model.OrderRecord;
import com.tq.shequ.model.ServiceOrder;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.OrderStatusMapper;
import com.tq.shequ.view.DeliveryTimeDialog;
import com.tq.shequ.view.PriceView;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.Date;

public class OrderInfoActivity extends BaseTitleActivity implements View.OnClickListener,
        OnRefreshListener2 {

    /**
     * Stores the order under "extra_order", the same key that onCreate reads and
     * onSaveInstanceState writes, so all three must use the same key.
     */
    public static void start(Activity activity, ServiceOrder order) {
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        intent.putExtra("extra_order", order);
        activity.startActivity(intent);
    }

    private TextView contactAddressView;
    private TextView contactNameView;
    private TextView contactPhoneView;
    private TextView orderStatusView;
    private TextView orderCreateDateView;
    private TextView businessArriveTimeView;
    private TextView shopNameView;
    private ImageView hasPayImage;
    private TextView payTimeView;
    private View line1;
    private ImageView dispatchingStartImage;
    private TextView dispatchingStartTimeView;
    private View line2;
    private ImageView dispatchingArriveImage;
    private TextView dispatchingArriveTimeView;
    private View businessProcessView;
    private View businessProcessDividerView;
    private TextView businessPayTypeView;
    private PriceView dispatchingPriceView;
    private PriceView netPriceView;
    private PriceView totalPriceView;
    private TextView orderCodeView;
    private View evaluateLayout;
    RefreshableListView refreshListView;
    private OrderInfoAdapter adapter;
    /**
     * Read by updateLastUpdatedLabel: a value of zero or less means no last-updated label is
     * shown.
     */
    private long lastUpdateTime;
    /**
     * True only when the activity was created without saved state; onResume uses it to start the
     * automatic load.
     */
    private boolean isFirstLoad;
    DisplayImageOptions imageOptions;

    ServiceOrder order;

    /**
     * Inflates with a null parent and keeps the header's views in fields. It must run before
     * bindOrderInfo and refreshOrderStatus, which would otherwise write to null fields.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_header_order_info, null);
        contactAddressView = (TextView) view.findViewById(R.id.contact_address);
        contactNameView = (TextView) view.findViewById(R.id.contact_name);
        contactPhoneView = (TextView) view.findViewById(R.id.contact_phone);
        orderStatusView = (TextView) view.findViewById(R.id.order_status);
        businessArriveTimeView = (TextView) view.findViewById(R.id.business_arrive_time);
        shopNameView = (TextView) view.findViewById(R.id.shop_name);
        hasPayImage = (ImageView) view.findViewById(R.id.image_has_pay);
        payTimeView = (TextView) view.findViewById(R.id.pay_time);
        line1 = view.findViewById(R.id.line1);
        dispatchingStartImage = (ImageView) view.findViewById(R.id.image_dispatching_start);
        dispatchingStartTimeView = (TextView) view.findViewById(R.id.dispatching_start_time);
        line2 = view.findViewById(R.id.line2);
        dispatchingArriveImage = (ImageView) view.findViewById(R.id.image_dispatching_arrive);
        dispatchingArriveTimeView = (TextView) view.findViewById(R.id.dispatching_arrive_time);
        businessProcessView = view.findViewById(R.id.business_process);
        businessProcessDividerView = view.findViewById(R.id.business_process_divider);
        return view;
    }

    /**
     * Also registers this activity as the evaluate button's click listener, so the tap reaches
     * onClick.
     */
    private View createFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_order_info, null);
        businessPayTypeView = (TextView) view.findViewById(R.id.business_pay_type);
        dispatchingPriceView = (PriceView) view.findViewById(R.id.order_dispatching);
        netPriceView = (PriceView) view.findViewById(R.id.order_net_price);
        totalPriceView = (PriceView) view.findViewById(R.id.total_price);
        orderCodeView = (TextView) view.findViewById(R.id.order_code);
        orderCreateDateView = (TextView) view.findViewById(R.id.order_create_date);
        view.findViewById(R.id.business_evaluate).setOnClickListener(this);
        evaluateLayout = view.findViewById(R.id.business_evaluate_layout);
        return view;
    }

    /**
     * Fills the fields that do not depend on status. onCreate calls it once, after the header and
     * footer exist.
     */
    private void bindOrderInfo() {

        contactAddressView.setText(order.getGardenName());
        // Garden name and address are joined with no separator between them.
        contactAddressView.append(order.getAddress());
        contactNameView.setText(order.getConsignee());
        contactPhoneView.setText(order.getPhone());
        // Delivery window: the start as a full date-time, then "~", then the end formatted with
        // DeliveryTimeDialog.timeFormat.
        businessArriveTimeView.setText(DateFormatUtil.formatDateTime(order.getDeliveryTimeFirst()));
        businessArriveTimeView.append("~");
        businessArriveTimeView.append(DeliveryTimeDialog.timeFormat
                .format(new Date(order.getDeliveryTimeEnd())));
        shopNameView.setText(order.getMerchantName());

        // Pay type 0 and 1 pick the two payment strings; any other value leaves the footer's
        // layout text unchanged.
        if (order.getPayType() == 0) {
            businessPayTypeView.setText(R.string.business_alipay);
        } else if (order.getPayType() == 1) {
            businessPayTypeView.setText(R.string.business_pay_wc);
        }

        dispatchingPriceView.setPrice(order.getDispatchingAmount());
        netPriceView.setPrice(order.getOrderNetAmount());
        // The total is computed here rather than read from the order, e.g. dispatching 5.0 plus
        // net 20.0 shows 25.0.
        totalPriceView.setPrice(order.getDispatchingAmount() + order.getOrderNetAmount());
        orderCodeView.setText(order.getOrderCode());
        orderCreateDateView.setText(DateFormatUtil.formatDateTime(order.getOrderDate()));
    }

    /**
     * Updates everything that depends on the order's status, then the last-updated label and the
     * list. It reads refreshListView and adapter, so onCreate must set both first.
     */
    final void refreshOrderStatus() {

        orderStatusView.setText(OrderStatusMapper.getOrderStatusRes(order.getStatus()));
        int status = order.getStatus();

        // The evaluate entry appears only for status 4.
        if (status == 4) {
            evaluateLayout.setVisibility(View.VISIBLE);
        } else {
            evaluateLayout.setVisibility(View.GONE);
        }

        // The process section and its divider appear only for status 2 or 3.
        if (status == 2 || status == 3) {
            businessProcessView.setVisibility(View.VISIBLE);
            businessProcessDividerView.setVisibility(View.VISIBLE);
        } else {
            businessProcessView.setVisibility(View.GONE);
            businessProcessDividerView.setVisibility(View.GONE);
        }

        // Orders with status 5 or 7 are no longer refreshed
        if (status == 5 || status == 7) {
            refreshListView.setMode(RefreshMode.DISABLED);
        } else {
            // Any other status re-enables pull-down, so the mode always matches the current
            // status.
            refreshListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        }

        // Each change record lights up the step for its status: 2 the pay step, 3 the dispatching
        // start and 4 the arrival, each with that record's time; other statuses are skipped. Steps
        // are only ever switched on, and when two records share a status the later record's time
        // wins.
        ArrayList<OrderRecord> changes = order.getChanges();
        for (int i = 0; i < changes.size(); i++) {
            switch (changes.get(i).getCurrentStatus()) {
                case 2:
                    hasPayImage.setImageResource(R.drawable.image_has_pay_c);
                    payTimeView.setText(DateFormatUtil.formatShortDateTime(changes.get(i)
                            .getCreateDate()));
                    line1.setBackgroundResource(R.drawable.c);
                    break;

                case 3:
                    dispatchingStartImage.setImageResource(R.drawable.image_dispatching_start_c);
                    dispatchingStartTimeView.setText(DateFormatUtil.formatShortDateTime(changes
                            .get(i).getCreateDate()));
                    line2.setBackgroundResource(R.drawable.c);
                    break;

                case 4:
                    dispatchingArriveImage.setImageResource(R.drawable.image_dispatching_arrive_c);
                    dispatchingArriveTimeView.setText(DateFormatUtil.formatShortDateTime(changes
                            .get(i).getCreateDate()));
                    break;
            }
        }
        updateLastUpdatedLabel();
        adapter.notifyDataSetChanged();
    }

    /**
     * Passing null clears the label when no update time is recorded; the null check covers calls
     * made before the list is found.
     */
    final void updateLastUpdatedLabel() {
        if (refreshListView != null) {
            if (lastUpdateTime > 0) {
                refreshListView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this,
                        lastUpdateTime));
            } else {
                refreshListView.setLastUpdatedLabel(null);
            }
        }
    }

    boolean isRequesting = false;

    /**
     * Does nothing while a request is in flight. When offline it stops the refresh animation and
     * shows a toast instead of sending.
     */
    private void loadOrderDetail() {
        if (!isRequesting) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String sid = UserSession.getSid();
                ServeOrderDetailRequest request = new ServeOrderDetailRequest(sid, order
                        .getServeOrderId());
                // The handler is built around the request before it is sent; its callback gets
                // this activity and the same sid used in the request.
                new ApiResponseHandler(request, new OrderDetailCallback(this, sid));
                // The flag is set before sending, so a second pull or onResume cannot send a
                // duplicate request.
                isRequesting = true;
                ApiClient.send(request);
            } else {
                refreshListView.onRefreshComplete();
                showToast(R.string.errcode_network_unavailable);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView) {
        loadOrderDetail();
    }

    /**
     * Left empty: the shown code only ever sets the pull-down or disabled modes.
     */
    @Override
    public void onPullUpToRefresh(RefreshView refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_evaluate:
                OrderEvaluateActivity.start(this, order);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle(R.string.my_order_info);
        imageOptions = ShequApplication.getInstance().getSquareOptions();

        // Saved state takes precedence, so a recreated screen uses the order this activity last
        // saved rather than the one the intent launched with.
        if (savedInstanceState != null) {
            order = (ServiceOrder) savedInstanceState.getSerializable("extra_order");
        } else {
            order = (ServiceOrder) getIntent().getSerializableExtra("extra_order");
        }

        isFirstLoad = savedInstanceState == null;

        refreshListView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        ListView list = refreshListView.getRefreshableView();
        refreshListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setShowIndicator(false);

        adapter = new OrderInfoAdapter(this);
        list.addHeaderView(createHeaderView());
        list.addFooterView(createFooterView());
        list.setAdapter(adapter);
        // These steps must come after the adapter and the header and footer are attached, because
        // both write into their views.
        bindOrderInfo();
        refreshOrderStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("OrderDetailActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("OrderDetailActivity");
        PageTracker.onResume(this);

        // With no request pending, any leftover refresh indicator is cleared.
        if (!isRequesting) {
            refreshListView.onRefreshComplete();
        }

        int status = order.getStatus();
        // Loads automatically only on a fresh launch and only for orders that are not at status 5
        // or 7. setRefreshing shows the indicator before the request is sent.
        if (isFirstLoad && status != 5 && status != 7) {
            refreshListView.setRefreshing();
            loadOrderDetail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_order", order);
    }
}
