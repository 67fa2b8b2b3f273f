/*
 * Shows a pull-to-refresh list of shopping help entries, read first from a shared cache and
 * reloaded from the server. On the first resume after a fresh launch, refreshIfNeeded shows the
 * spinner and calls loadHelp if TimeoutChecker reports the cache time expired; pulling down calls
 * loadHelp directly. The requesting flag keeps one BuyHelpRequest in flight, and the empty view
 * checks it too. HelpCallback is given to the response handler, and HelpAdapter draws the rows.
 */
package com.tq.shequ.activity.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.BuyHelpRequest;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

public class BusinessHelpActivity extends BaseTitleActivity implements
		OnRefreshListener2 {
	ArrayList helpItems;
	private RefreshableListView listView;
	private View errorView;
	private TextView errorText;
	HelpAdapter adapter;
	long lastUpdateMillis;
	/**
	 * Read from the cache's mode value in onCreate.
	 */
	int totalCount;
	/**
	 * True while a BuyHelpRequest is running; it keeps loadHelp from sending twice and holds back
	 * the no-data text.
	 */
	boolean requesting;
	/**
	 * True only after a fresh launch, and cleared by the first refreshIfNeeded.
	 */
	private boolean needRefresh;

	// shows the list's refreshing state
	private void createPopupMenu() {
		listView.setRefreshing();
	}

	final void stopRefreshing() {
		listView.onRefreshComplete();
	}

	/**
	 * Chooses the empty-list text: the network error when offline with nothing to show, else
	 * no-data once no request is running. An empty list with a load running gets no empty view, so
	 * only the spinner shows. The error layout is inflated once and reused.
	 */
	final void updateEmptyView() {
		if (listView != null) {
			String text = null;
			if (!NetworkUtils.isNetworkAvailable(this)
					&& CollectionUtil.isEmpty(helpItems)) {
				text = getString(R.string.errcode_network_unavailable);
			} else if (CollectionUtil.isEmpty(helpItems) && !requesting) {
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
	 * needRefresh is cleared whether or not a load started, so later resumes never reload on their
	 * own; the empty view, label and rows are redrawn every time.
	 */
	private void refreshIfNeeded() {
		if (needRefresh && !requesting
				&& TimeoutChecker.isTimeExpired(lastUpdateMillis)) {
			createPopupMenu();
			loadHelp();
		}
		needRefresh = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Without network it toasts and stops the spinner, because no callback will run to stop it.
	 */
	private void loadHelp() {
		if (!requesting) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				BuyHelpRequest request = new BuyHelpRequest();
				ApiResponseHandler handler = new ApiResponseHandler(request,
						new HelpCallback(this));
				// Set before sending, so pulls during the request are ignored.
				requesting = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
				stopRefreshing();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadHelp();
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_help);
		setTitle(R.string.business_help);
		// Only a fresh launch, not a restored instance, allows the automatic reload.
		needRefresh = savedInstanceState == null;
		PrefsListCache cache = CacheRegistry.getBusinessHelpCache();
		helpItems = cache.getItems();
		lastUpdateMillis = cache.getLastRefresh();
		totalCount = cache.getMode();

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView refList = listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);
		adapter = new HelpAdapter(this);
		refList.setAdapter(adapter);
		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("BusinessHelpActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("BusinessHelpActivity");
		PageTracker.onResume(this);
		// With no request running, clear any spinner left from before the pause.
		if (!requesting) {
			stopRefreshing();
		}
		refreshIfNeeded();
	}

}
