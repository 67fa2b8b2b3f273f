/*
 * Shows one maintenance order's status and lets the user act on it: cancel, confirm completion,
 * rate, view a rating, view the queue or details, or call the garden or an assigned worker.
 * onResume asks UserDataProvider for a record by order number and calls fetchOrder, which sets
 * loading and sends a MaintenOrderInfoRequest. loadOrder then picks the loading, content or error
 * view from loading, order and network state. bindOrder and updateStatus set each panel's
 * visibility from the order's status code. Actions that need confirmation store the tapped view in
 * pendingView and run when the dialog's click handler fires.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.CancelMaintenOrderRequest;
import com.tq.shequ.api.CompleteMaintenOrderRequest;
import com.tq.shequ.api.MaintenOrderInfoRequest;
import com.tq.shequ.model.ContactInfo;
import com.tq.shequ.model.RepairOrderDetail;
import com.tq.shequ.provider.UserDataProvider;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.MaintenanceStringMapper;
import com.tq.ui.widget.refreshable.OnRefreshListener;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableFrameLayout;
import com.tq.ui.widget.refreshable.RefreshableScrollView;

import java.util.ArrayList;

public class MaintenInfoActivity extends StatusActivity implements View.OnClickListener, DialogInterface.OnClickListener,
		OnRefreshListener {
	/**
	 * The key order_no is the one that restoreState and onSaveInstanceState use.
	 */
	public static void start(Activity from, String orderNo) {
		Intent intent = new Intent(from, MaintenInfoActivity.class);
		intent.putExtra("order_no", orderNo);
		from.startActivity(intent);
	}

	/**
	 * 重新加载或恢复UI状态
	 * @param intent
	 * @param savedInstanceState
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		String newOrderNo = null;
		boolean orderChanged = false;
		Bundle args = null;
		if (intent == null)
			args = null;
		else
			args = intent.getExtras();
		// After recreation only the order number is restored. order is dropped and loading is
		// cleared so onResume fetches the order again.
		if (savedInstanceState != null) {
			orderNo = savedInstanceState.getString("order_no");
			loading = false;
			order = null;
		} else {
			if (args != null) {
				if (args.containsKey("order_no")) {
					newOrderNo = args.getString("order_no");
					// If the number matches the order already held, the loaded order and the
					// loading flag are kept; a new number clears both.
					if (!newOrderNo.equals(orderNo)) {
						orderChanged = true;
					}

				}
			}
			if (orderChanged) {
				orderNo = newOrderNo;
				loading = false;
				order = null;
			}
		}
	}

	/**
	 * 更新费用
	 */
	private void updateCost(boolean isclick) {
		// The cost panel shows only for statuses 0, 5 and -1. Any other status hides the panel and
		// its divider.
		if (order.getStatus() == 0||order.getStatus() == 5||order.getStatus() == -1) {
			costLayout.setVisibility(View.VISIBLE);
			costDivider.setVisibility(View.VISIBLE);

			// A cost of 0 shows a placeholder instead of a formatted amount.
			if (order.getCostNum() == 0) {
				costView.setText("- -");
			} else {

				costView.setText(String.format(getString(R.string.format_cost), order.getCostNum()));
			}

			if (TextUtils.isEmpty(order.getCostInfo())) {
				costDesView.setText("- -");
			} else {
				costDesView.setText(order.getCostInfo());
			}
			
			// Acts as a toggle. A click while the detail is hidden expands it with an up arrow.
			// Any other call, including the isclick false call from updateStatus, collapses it
			// with a down arrow.
			if (isclick&&costDesView.getVisibility() == View.GONE) {
				costDesView.setVisibility(View.VISIBLE);
				costDesDivider.setVisibility(View.VISIBLE);
				costView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
			} else {
				costDesView.setVisibility(View.GONE);
				costDesDivider.setVisibility(View.GONE);
				costView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
			}
		} else {
			costLayout.setVisibility(View.GONE);
			costDivider.setVisibility(View.GONE);
		}
	}

	private boolean isClosedStatus(int status) {
		// These three statuses count as closed. Pull-to-refresh is disabled for them, and onResume
		// does not refetch them.
		return status == -1 || status == -2 || status == -3;
	}

	/**
	 * 按加载状态显示界面
	 */
	final void loadOrder(String errorMsg) {
		// The order of checks matters. A pending request shows loading even if an old order is
		// held, and a held order is shown even when offline. The error text is used only when
		// online, with no order and nothing loading.
		if (loading) {
			showLoadingLayout();
		} else if (order != null) {
			showContentLayout();
			bindOrder();
		} else if (!NetworkUtils.isAvailable(this)) {
			showErrorResource(R.string.errcode_network_unavailable);
		} else if (!TextUtils.isEmpty(errorMsg)) {
			showErrorText(errorMsg);
		} else {
			showErrorLayout();
		}
	}

	private void cancelOrder(String orderNo) {
		if (!NetworkUtils.isAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else {
			// The request uses the held order's number, while the orderNo argument goes only to
			// the callback.
			CancelMaintenOrderRequest request = new CancelMaintenOrderRequest(UserSession.getSid(), order.getOrderNo());
			ApiResponseHandler responseHandler = new ApiResponseHandler(request, new CancelCallback(this,orderNo));
			showLoadingResource(R.string.loading);
			ApiClient.send(request);
		}
	}

	private void completeOrder(String orderNo) {
		if (!NetworkUtils.isAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else {
			CompleteMaintenOrderRequest request = new CompleteMaintenOrderRequest(UserSession.getSid(), order.getOrderNo());
			ApiResponseHandler responseHandler = new ApiResponseHandler(request, new ConfirmCallback(this,orderNo));
			showLoadingResource(R.string.loading);
			ApiClient.send(request);
		}
	}

	final void fetchOrder(String orderNo) {
		// While a request is out, further calls do nothing, so repeated refresh gestures do not
		// stack requests.
		if (!loading) {
			if (!NetworkUtils.isAvailable(this)) {
				showToast(R.string.errcode_network_unavailable);
			} else {
				MaintenOrderInfoRequest request = new MaintenOrderInfoRequest(UserSession.getSid(), orderNo);
				ApiResponseHandler responseHandler = new ApiResponseHandler(request, new WorkerInfoCallback(this,orderNo));
				// loading is set before sending, so the loadOrder call below shows the loading
				// layout.
				loading = true;
				ApiClient.send(request);
			}
			// Runs on both branches. When offline, loading stays false, so loadOrder shows the
			// held order or the network error.
			loadOrder(getString(R.string.errcode_network_unavailable));
		}
	}

	/**
	 * Requires order to be non-null; loadOrder calls this only in that case.
	 */
	private void bindOrder() {

		gardenView.setText(order.getGardenName());
		houseView.setText(order.getAddr());
		phoneView.setText(order.getUserPhone());
		timeView.setText(DateFormatUtil.formatDateTime(order.getTime()));

		updateStatus();
	}

	final void updateStatus() {
		int status = order.getStatus();
		orderStatusView.setText(MaintenanceStringMapper.getMaintenanceTitleRes(status));

		// Rejected orders (status -3) show the reject reason together with its divider.
		if (status == -3) {
			refuseReasonView.setText(order.getRejectReason());
			refuseReasonView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			refuseReasonView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		// Only status -1 shows the entry for viewing the submitted rating.
		if (status == -1) {
			evaluationView.setVisibility(View.VISIBLE);
		} else {
			evaluationView.setVisibility(View.GONE);
		}
		if (isClosedStatus(status)) {
			scrollView.setMode(RefreshMode.DISABLED);
		} else {
			scrollView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		}
		updateCost(false);
		
		bindWorkers();

		// Button sets by status. Statuses 1 to 3 show cancel and dial, plus a queue row when the
		// queue number is above 1 (3 shows the formatted queue, 1 hides it); this branch also sets
		// divider again. Statuses 0 and 5 show evaluate, 4 shows complete, and -3 shows dial only.
		// Any other status hides the whole button bar.
		switch (status) {
		case 1:
		case 2:
		case 3:
			buttonLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			evaluateButton.setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
			spacing.setVisibility(View.VISIBLE);
			dialButton.setVisibility(View.VISIBLE);
			if (order.getQueueNo() > 1) {
				queueView.setText(String.format(getString(R.string.queue_format), order.getQueueNo()));
				queueLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
			} else {
				queueLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
			break;
		case 0:
		case 5:
			buttonLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			evaluateButton.setVisibility(View.VISIBLE);
			completeButton.setVisibility(View.GONE);
			spacing.setVisibility(View.GONE);
			dialButton.setVisibility(View.GONE);
			queueLayout.setVisibility(View.GONE);
			break;
		case 4:
			buttonLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			evaluateButton.setVisibility(View.GONE);
			completeButton.setVisibility(View.VISIBLE);
			spacing.setVisibility(View.GONE);
			dialButton.setVisibility(View.GONE);
			queueLayout.setVisibility(View.GONE);
			break;
		case -3:
			buttonLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			evaluateButton.setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
			spacing.setVisibility(View.GONE);
			dialButton.setVisibility(View.VISIBLE);
			queueLayout.setVisibility(View.GONE);
			break;
		default:
			buttonLayout.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			evaluateButton.setVisibility(View.GONE);
			completeButton.setVisibility(View.GONE);
			dialButton.setVisibility(View.GONE);
			spacing.setVisibility(View.GONE);
			queueLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void bindWorkers() {
		ArrayList<ContactInfo> personList = order.getPersons();
		// Child 0 of the container is never touched. Worker k of the list goes into child k+1.
		int count = CollectionUtil.isEmpty(personList) ? 0 : personList.size();
		int childCount = workerContainer.getChildCount();
		
		for(int i=1; i<=count; i++){
			WorkerViewHolder holder = null;
			View child = null;
			
			// Reuses the row at index i if one exists, reading its holder from the tag; otherwise
			// it inflates a row and appends it. For example, count 2 with childCount 2 reuses
			// child 1 and appends child 2.
			if(childCount > i){
				child = workerContainer.getChildAt(i);
				child.setVisibility(View.VISIBLE);
				holder = (WorkerViewHolder) child.getTag();
			} else {
				child = LayoutInflater.from(MaintenInfoActivity.this).inflate(R.layout.layout_container, null);
				holder = WorkerViewHolder.bind(child);
				workerContainer.addView(child);
			}
			holder.workerName.setText(personList.get(i-1).getContact());
			// onClick and the dialog handler read this phone tag to dial the worker.
			holder.workerName.setTag(personList.get(i-1).getPhone());
			holder.workerName.setOnClickListener(this);
		}
		
		// Hides rows left over from a longer list, using the child count taken before any appends.
		// For example, count 1 with childCount 4 hides children 2 and 3.
		for(int i=count+1; i<childCount; i++){
			workerContainer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onRefresh(RefreshView view) {
		// Ends the pull gesture at once; the loading display comes from fetchOrder instead.
		view.onRefreshComplete();
		fetchOrder(orderNo);
	}

	private View buttonLayout, cancelButton, evaluateButton, completeButton, dialButton, spacing, queueLayout;
	private View costDivider,costLayout,costDesDivider;
	private TextView queueView, orderStatusView, refuseReasonView, orderDetailView;
	private TextView gardenView, houseView, phoneView, timeView;
	private TextView costView, costDesView;
	private View evaluationView;
	private LinearLayout workerContainer;
	private View divider;
	boolean loading;
	private View pendingView;

	RepairOrderDetail order;
	private RefreshableScrollView scrollView;
	String orderNo;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// pendingView, set by onClick before the dialog opened, decides which action this
		// confirmation runs.
		if (pendingView == cancelButton) {
			cancelOrder(order.getOrderNo());
		} else if (pendingView == completeButton) {
			completeOrder(order.getOrderNo());
		} else if (pendingView == dialButton) {
			startActivity(IntentUtils.createCallIntent(order.getGardenPhone()));
		} else if(pendingView!=null && pendingView.getId() == R.id.worker_name){
			startActivity(IntentUtils.createCallIntent((String)pendingView.getTag()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order:
			pendingView = cancelButton;
			showConfirmDialog(getString(R.string.mainten_cancel_confirm), MaintenInfoActivity.this);
			break;
		case R.id.complete:
			pendingView = completeButton;
			showConfirmDialog(getString(R.string.mainten_complete_confirm), MaintenInfoActivity.this);
			break;
		// Rating, viewing a rating, the queue and details need no confirmation and open their
		// screens directly.
		case R.id.evaluate:
			EvaluateActivity.start(this, order.getOrderNo());
			break;
		case R.id.order_evaluation:
			EvaluationActivity.start(this, order.getQualityScore(), order.getAttitudeScore(), order.getSpeedScore(),
					order.getEvalContent());
			break;
		case R.id.queue_layout:
			QueueInfoActivity.start(this, orderNo);
			break;
		case R.id.dial:
			pendingView = dialButton;
			String message = String.format(getString(R.string.format_dial_confirm), order.getGardenPhone());
			showConfirmDialog(message, MaintenInfoActivity.this);
			break;
		case R.id.order_detail:
			MaintenDetailActivity.start(this, order.getDesc(), order.getImages());
			break;
		case R.id.worker_name:
			pendingView = v;
			String workerPhone = (String)v.getTag();
			message = String.format(getString(R.string.format_dial_confirm), workerPhone);
			showConfirmDialog(message, MaintenInfoActivity.this);
			break;
		// Tapping the cost panel toggles the cost detail through updateCost.
		case R.id.cost_panels:
			updateCost(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainten_info);
		setTitle(R.string.mainten_status);

		scrollView = (RefreshableScrollView) findViewById(R.id.pull_refresh_scrollview);
		scrollView.setOnRefreshListener(this);
		((RefreshableFrameLayout) findViewById(R.id.error_layout)).setOnRefreshListener(new MaintenInfoRefreshListener(
				this));

		buttonLayout = findViewById(R.id.button_layout);
		cancelButton = findViewById(R.id.cancel_order);
		evaluateButton = findViewById(R.id.evaluate);
		completeButton = findViewById(R.id.complete);
		dialButton = findViewById(R.id.dial);
		spacing = findViewById(R.id.default_spacing);
		queueLayout = findViewById(R.id.queue_layout);
		queueView = (TextView) findViewById(R.id.queue);
		orderStatusView = (TextView) findViewById(R.id.order_status);
		refuseReasonView = (TextView) findViewById(R.id.order_refuse_reason);
		orderDetailView = (TextView) findViewById(R.id.order_detail);
		evaluationView = findViewById(R.id.order_evaluation);
		workerContainer = (LinearLayout) findViewById(R.id.container);
		divider = findViewById(R.id.divider);

		gardenView = (TextView) findViewById(R.id.order_in_garden);
		timeView = (TextView) findViewById(R.id.order_time);
		phoneView = (TextView) findViewById(R.id.contact_phone);
		houseView = (TextView) findViewById(R.id.contact_house);
		costDivider  = findViewById(R.id.cost_divider);
		costLayout = findViewById(R.id.cost_layout);
		costView = (TextView) findViewById(R.id.cost);
		costDesDivider = findViewById(R.id.cost_des_divider);
		costDesView = (TextView) findViewById(R.id.cost_des);
		queueLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		evaluateButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		dialButton.setOnClickListener(this);
		orderDetailView.setOnClickListener(this);
		findViewById(R.id.cost_panels).setOnClickListener(this);
		evaluationView.setOnClickListener(this);

		// Runs after the views are bound and before onResume fetches and shows the order.
		restoreState(getIntent(), savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MaintenInfoActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("MaintenInfoActivity");
		PageTracker.onResume(this);

		// Called on every resume with the currently held order, before the fetch decision below.
		order = UserDataProvider.getObjectRecord(this, orderNo, order);

		// Fetches unless a request is already out or the held order is closed. For example, a held
		// order with status -2 is shown as it is, without a request.
		if (!loading && (order == null || !isClosedStatus(order.getStatus()))) {
			fetchOrder(orderNo);
		}
		loadOrder(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the number is saved, because restoreState relies on refetching the order.
		outState.putString("order_no", orderNo);
	}

}
