/*
 * Lists the logged-in user's service orders ten at a time. Pulling down reloads the first page,
 * and a loading footer fetches the next page when the last row shows. Orders, the last refresh
 * time and a paging status come from the user's cached order data. A reload runs on resume when
 * the launch intent asked for one, or after a fresh launch when the cache time has expired.
 * requesting keeps one ServeOrderListRequest in flight; OrderListCallback handles replies, and
 * OrderAdapter draws rows using the thumbnail fields.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ServeOrderListRequest;
import com.tq.shequ.model.ServiceOrder;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

public class MyOrderListActivity extends BaseTitleActivity implements
		OnLastItemVisibleListener, OnRefreshListener2 {
	ArrayList orders;
	private RefreshableListView listView;
	private View errorView;
	private TextView errorText;
	OrderAdapter orderAdapter;
	long lastUpdateMillis;
	/**
	 * Paging state from the cache's mode; onLastItemVisible loads more only when it equals 3.
	 */
	int status;
	/**
	 * True while a page request is running; it gates loadOrders, onLastItemVisible and the no-data
	 * text.
	 */
	boolean requesting;
	private View loadingLayout;
	private boolean needRefresh;
	/**
	 * True when the current intent's extra_refresh asks for a reload on the next resume, whatever
	 * the cache age.
	 */
	private boolean refreshFromIntent;

	/**
	 * Thumbnail size and gap for order rows; itemWidth is computed in onCreate.
	 */
	int itemWidth, imageMargin;
	ArrayList imagePool;
	DisplayImageOptions imageOptions;

	/**
	 * doRefresh forces a reload on the next resume even if the cache is still fresh.
	 */
	public static void start(Activity activity, boolean doRefresh) {
		Intent intent = new Intent(activity, MyOrderListActivity.class);
		intent.putExtra("extra_refresh", doRefresh);
		activity.startActivity(intent);
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	/**
	 * loadMore false asks for the first page. True asks for the page after the last loaded order's
	 * id, so orders must be non-empty. Without network it toasts and resets the spinners.
	 */
	private void loadOrders(boolean loadMore) {
		if (!requesting) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String lastOrderId = null;
				if (loadMore) {
					lastOrderId = ((ServiceOrder) orders.get(orders.size() - 1))
							.getServeOrderId();
				}
				String sid = UserSession.getSid();
				ServeOrderListRequest request = new ServeOrderListRequest(sid,
						10, lastOrderId);
				ApiResponseHandler handler = new ApiResponseHandler(request,
						new OrderListCallback(this, sid, loadMore));
				// Set before sending, so pulls and last-item events during the request are
				// ignored.
				requesting = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
				stopRefreshing();
			}
		}
	}

	private View createFooterView() {
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		loadingLayout = footerView.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		return footerView;
	}

	/**
	 * Turns off pull-to-refresh while the next page loads so a pull cannot start a second load,
	 * shows the footer spinner, and scrolls to the last order so it stays in view.
	 */
	private void showLoadingFooter() {
		listView.setMode(RefreshMode.DISABLED);
		loadingLayout.setVisibility(View.VISIBLE);
		ListView refList = listView.getRefreshableView();
		refList.setSelection(orders.size() - 1);
	}

	/**
	 * Used before a first-page reload: brings back pull mode, shows the pull spinner and hides the
	 * footer spinner.
	 */
	private void hideLoadingFooter() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setRefreshing();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets both loading indicators and brings back pull mode, whichever load was running.
	 */
	final void stopRefreshing() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
	}

	final void updateEmptyView() {
		if (listView != null) {
			String text = null;
			if (!NetworkUtils.isNetworkAvailable(this)
					&& CollectionUtil.isEmpty(orders)) {
				text = getString(R.string.errcode_network_unavailable);
			} else if (CollectionUtil.isEmpty(orders) && !requesting) {
				text = getString(R.string.no_data);
			}
			if (TextUtils.isEmpty(text)) {
				listView.setEmptyView(null);
			} else if (errorView == null) {
				errorView = LayoutInflater.from(this).inflate(
						R.layout.error_layout, null);
				errorText = (TextView) errorView.findViewById(R.id.error_text);
				errorText.setText(text);
				listView.setEmptyView(errorView);
			} else {
				errorText.setText(text);
				listView.setEmptyView(errorView);
			}
		}
	}

	final void updateLastUpdatedLabel() {
		if (listView != null) {
			if (lastUpdateMillis > 0) {
				String lastUpdated = DateFormatUtil.formatLastRefresh(this,
						lastUpdateMillis);
				listView.setLastUpdatedLabel(lastUpdated);
			} else {
				listView.setLastUpdatedLabel(null);
			}
		}
	}

	/**
	 * An intent refresh skips the needRefresh and timeout checks; loadOrders still drops it if a
	 * request is running. Both flags are cleared every time, so each triggers at most one attempt.
	 */
	private void refreshIfNeeded() {
		if (refreshFromIntent || (needRefresh && !requesting
				&& TimeoutChecker.isTimeExpired(lastUpdateMillis))) {
			hideLoadingFooter();
			loadOrders(false);
		}
		needRefresh = false;
		refreshFromIntent = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		orderAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadOrders(false);
	}

	@Override
	public void onLastItemVisible() {
		// Pages only while status is 3 and idle; the footer shows before the request.
		if (status == 3 && !requesting) {
			showLoadingFooter();
			loadOrders(true);
		}
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setTitle(R.string.my_order);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int horizontalSpacing = getResources().getDimensionPixelSize(
				R.dimen.default_spacing);
		imageMargin = getResources().getDimensionPixelSize(
				R.dimen.product_image_margin);
		// Four thumbnails share the width left after two side spacings and three gaps, e.g. (720 -
		// 16 * 2 - 8 * 3) / 4 = 166 px.
		itemWidth = (screenWidth - horizontalSpacing * 2 - imageMargin * 3) / 4;
		imagePool = new ArrayList();
		imageOptions = ShequApplication.getInstance().getSquareOptions();

		needRefresh = savedInstanceState == null;
		PrefsListCache cache = UserSession.getMyOrderData();
		orders = cache.getItems();
		lastUpdateMillis = cache.getLastRefresh();
		status = cache.getMode();

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView refList = listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);
		listView.setOnLastItemVisibleListener(this);
		orderAdapter = new OrderAdapter(this);
		// Footer added before setAdapter so older ListView versions accept it.
		refList.addFooterView(createFooterView());
		refList.setAdapter(orderAdapter);
		updateEmptyView();
		updateLastUpdatedLabel();
		// Read last; the first onResume then acts on it.
		refreshFromIntent = getIntent().getBooleanExtra("extra_refresh", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// For a reused instance, getIntent() still returns the first intent, so the new extra is
		// read here for the coming onResume.
		refreshFromIntent = intent.getBooleanExtra("extra_refresh", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyOrderListActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyOrderListActivity");
		PageTracker.onResume(this);
		if (!requesting) {
			// With no request running, clear spinners and footer left from before the pause.
			stopRefreshing();
		}
		refreshIfNeeded();
	}

}
