/*
 * Shows the user's parcels, starting from the items, refresh time and mode cached in UserSession's
 * PrefsListCache, and fetches them in pages of 20 with ExpressListRequest. A pull-down reload
 * sends no cursor. Reaching the last row requests the next page after the last parcel's id.
 * ExpressListCallback receives this activity, the session id and whether the load appends a page.
 * On the first resume after a fresh start, stale data triggers an automatic reload.
 */
package com.tq.shequ.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ExpressListRequest;
import com.tq.shequ.model.ExpressParcel;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class MyExpressActivity extends BaseTitleActivity implements OnLastItemVisibleListener,
		OnRefreshListener2 {

	private RefreshableListView listView;

	ArrayList<ExpressParcel> expressList;

	long lastUpdateTime;

	private TextView errorText;

	private View errorView;

	int expressState;

	boolean loading;

	ExpressAdapter adapter;

	private View footerLoading;

	private boolean firstLoad;

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	/**
	 * Does nothing while a load is in flight. A page load uses the last cached parcel's id as the
	 * cursor, so expressList must be non-empty. When offline, the header and footer are reset so
	 * the list does not stay in a refreshing state.
	 */
	private void loadExpressList(boolean loadMore) {
		if (!loading) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String lastId = !loadMore ? null : expressList
						.get(expressList.size() - 1).getParcelId();
				String sid = UserSession.getSid();
				ExpressListRequest request = new ExpressListRequest(sid, 20,
						lastId);
				new ApiResponseHandler(request, new ExpressListCallback(this,
						sid, loadMore));
				loading = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
				resetRefreshState();
			}
		}
	}

	private View createLoadMoreView() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.load_more, null);
		footerLoading = view.findViewById(R.id.loading_layout);
		footerLoading.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Disables pull-down while the next page loads, shows the footer spinner and scrolls to the
	 * last parcel.
	 */
	private void showLoadingFooter() {
		listView.setMode(RefreshMode.DISABLED);
		footerLoading.setVisibility(View.VISIBLE);
		((ListView) listView.getRefreshableView())
				.setSelection(expressList.size() - 1);
	}

	/**
	 * Re-enables pull-down mode and puts the header into its refreshing state, for reloads not
	 * started by a gesture.
	 */
	private void finishRefreshing() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setRefreshing();
		footerLoading.setVisibility(View.GONE);
	}

	final void resetRefreshState() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.onRefreshComplete();
		footerLoading.setVisibility(View.GONE);
	}

	/**
	 * Returns early until onCreate has found listView. Offline with no data shows the network
	 * message, and empty while idle shows the no-data text. In every other case no empty view is
	 * set. The error view is inflated once and then reused.
	 */
	final void updateEmptyView() {
		if (listView == null) {
			return;
		}

		String errorMessage;
		if (!NetworkUtils.isNetworkAvailable(this)
				&& CollectionUtil.isEmpty(expressList)) {
			errorMessage = getString(R.string.errcode_network_unavailable);
		} else if (CollectionUtil.isEmpty(expressList) && !loading) {
			errorMessage = getString(R.string.no_express_data);
		} else {
			errorMessage = null;
		}

		if (TextUtils.isEmpty(errorMessage)) {
			listView.setEmptyView(null);
		} else {
			if (errorView == null) {
				errorView = LayoutInflater.from(this).inflate(
						R.layout.error_layout, null);
				errorText = (TextView) errorView.findViewById(R.id.error_text);
				errorText.setText(errorMessage);
				listView.setEmptyView(errorView);
			} else {
				errorText.setText(errorMessage);
				listView.setEmptyView(errorView);
			}
		}
	}

	final void updateLastUpdatedLabel() {
		if (listView != null) {
			// A zero time means the list was never refreshed, which clears the label.
			if (lastUpdateTime > 0) {
				listView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(
						this, lastUpdateTime));
			} else {
				listView.setLastUpdatedLabel(null);
			}
		}
	}

	/**
	 * Auto-reloads only on the first resume after a fresh creation, and only when the cached time
	 * has expired. firstLoad is cleared afterwards, so later resumes just redraw.
	 */
	private void refreshIfStale() {
		if (firstLoad && !loading && TimeoutChecker.isTimeExpired(lastUpdateTime)) {
			finishRefreshing();
			loadExpressList(false);
		}
		firstLoad = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_express);
		setTitle(R.string.my_express);

		// A restored instance skips the automatic reload in refreshIfStale.
		this.firstLoad = savedInstanceState == null;
		PrefsListCache cache = UserSession.getMyExpressData();
		expressList = cache.getItems();
		lastUpdateTime = cache.getLastRefresh();
		expressState = cache.getMode();

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);

		ListView actualListView = (ListView) listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);
		listView.setOnLastItemVisibleListener(this);
		adapter = new ExpressAdapter(this);
		// The footer is added before the adapter is set, as older ListView versions require.
		actualListView.addFooterView(createLoadMoreView());
		actualListView.setAdapter(adapter);

		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onLastItemVisible() {
		// more pages are only requested when the cached state is 3
		if (expressState == 3) {
			if (!loading) {
				showLoadingFooter();
				loadExpressList(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyExpressActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadExpressList(false);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyExpressActivity");
		PageTracker.onResume(this);

		// Clears notification id 110 while this screen is visible.
		NotificationHelper.cancelNotification(getApplicationContext(), 110);

		// Clears a leftover refresh indicator unless a load is still running.
		if (!loading) {
			resetRefreshState();
		}

		refreshIfStale();
	}
}
