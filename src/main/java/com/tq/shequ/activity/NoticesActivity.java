/*
 * Shows a pull-to-refresh list of Article rows for the current garden, seeded from a shared
 * PrefsListCache and fetched 20 at a time through ApiClient. onCreate copies the cached garden id,
 * rows, paging mode and last-refresh time into fields. Every onResume runs checkAccountChanged,
 * which swaps or wipes that state when the app's garden has changed and may start a first-page
 * load. Pull-down loads the first page, and reaching the last row loads the next page when
 * loadState is 3, using the last row's id as the cursor. The loading flag blocks overlapping
 * requests, and the footer spinner, refresh mode and empty view are kept in step with it.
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
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.NoticeListRequest;
import com.tq.shequ.model.Article;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class NoticesActivity extends BaseTitleActivity implements
		OnLastItemVisibleListener, OnRefreshListener2 {
	private RefreshableListView listView;

	private View errorView;

	/**
	 * Package-visible, like adapter, lastUpdateTime, loadState and loading, so other classes in
	 * this package can read or replace it; it is set to null on a garden switch.
	 */
	ArrayList<Article> items;

	NoticesAdapter adapter;

	private TextView errorText;

	long lastUpdateTime;

	int loadState;

	/**
	 * Set just before a request is sent, and within this class only checkAccountChanged clears it;
	 * while it is true, both pull-down and paging are ignored.
	 */
	boolean loading = false;

	private View loadingView;

	private String gardenId;

	/**
	 * True only after a fresh start with no saved state, or after a garden switch;
	 * checkAccountChanged consumes it on the next resume.
	 */
	private boolean needsRefresh;

	private void loadNotices(String gardenId, boolean isLoadMore) {
		// An empty garden id or a request already in flight makes this a no-op, and any spinner is
		// left as it is.
		if (TextUtils.isEmpty(gardenId) || loading)
			return;

		if (NetworkUtils.isNetworkAvailable(this)) {
			String start = null;
			if (isLoadMore) {
				// The paging cursor is the id of the last loaded row, so items must hold at least
				// one row here; the first page sends null.
				start = items.get(items.size() - 1).getId();
			}
			NoticeListRequest request = new NoticeListRequest(gardenId, 20,
					start);
			new ApiResponseHandler(request, new NoticesCallback(this, gardenId,
					isLoadMore));

			loading = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
			finishRefresh();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice);
		setTitle(R.string.tab_notice);

		final PrefsListCache cache = CacheRegistry.getNoticeCache();

		gardenId = cache.getGardenId();
		lastUpdateTime = cache.getLastRefresh();
		loadState = cache.getMode();
		items = cache.getItems();
		// A recreated activity, with saved state present, keeps the cached rows and skips the
		// automatic refresh on its first resume.
		needsRefresh = savedInstanceState == null;

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView actualListView = (ListView) listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);

		listView.setOnLastItemVisibleListener(this);
		adapter = new NoticesAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require; it holds
		// the paging spinner.
		actualListView.addFooterView(createFooterView());
		actualListView.setAdapter(adapter);

		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("NoticesActivity");
		PageTracker.onResume(this);

		if (!loading) {
			finishRefresh();
		}

		checkAccountChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("NoticesActivity");
		PageTracker.onPause(this);
	}

	private View createFooterView() {
		View layout = LayoutInflater.from(this).inflate(R.layout.load_more,
				null);
		loadingView = layout.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		return layout;
	}

	private void showLoadingFooter() {
		// Pull-down is disabled while a page loads, so a pull cannot start a first-page request
		// over it. The list then scrolls to the last row, which needs items to be non-null.
		listView.setMode(RefreshMode.DISABLED);
		loadingView.setVisibility(View.VISIBLE);
		((ListView) listView.getRefreshableView()).setSelection(items.size() - 1);
	}

	private void restoreRefreshMode() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setRefreshing();
		loadingView.setVisibility(View.GONE);
	}

	final void finishRefresh() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadNotices(gardenId, false);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {

	}

	@Override
	public void onLastItemVisible() {
		// Paging runs only when loadState is 3; a garden switch sets it to 1, which stops paging
		// until the mode changes.
		if (loadState == 3) {
			if (!loading) {
				showLoadingFooter();
				loadNotices(gardenId, true);
			}

		}
	}

	final void updateEmptyView() {
		// Chooses the empty-list message. Offline with no rows gives the network error, and online
		// with no rows and no request gives no_data. An empty list while loading online shows no
		// empty view, so the pull spinner stays alone.
		String errorMsg = null;
		if (!NetworkUtils.isNetworkAvailable(this)
				&& CollectionUtil.isEmpty(items)) {
			errorMsg = getString(R.string.errcode_network_unavailable);
		} else if (CollectionUtil.isEmpty(items) && !loading) {
			errorMsg = getString(R.string.no_data);
		}
		if (TextUtils.isEmpty(errorMsg)) {
			listView.setEmptyView(null);
		} else {
			if (errorView == null) {
				errorView = LayoutInflater.from(this).inflate(
						R.layout.error_layout, null);
				errorText = (TextView) errorView
						.findViewById(R.id.error_text);
				errorText.setText(errorMsg);
				listView.setEmptyView(errorView);
			} else {
				errorText.setText(errorMsg);
				listView.setEmptyView(errorView);
			}

		}
	}

	final void updateLastUpdatedLabel() {
		if (listView != null) {
			if (lastUpdateTime > 0) {
				listView.setLastUpdatedLabel(DateFormatUtil
						.formatLastRefresh(this, lastUpdateTime));
			} else {
				listView.setLastUpdatedLabel(null);
			}
		}
	}

	/**
	 * Runs on every resume. When the app's garden differs from gardenId, the loading flag and
	 * the spinner are reset, and the cache is adopted if it already belongs to that garden.
	 * Otherwise rows and paging mode are reset, and a refresh is requested. getGardenId() must not
	 * return null.
	 */
	private void checkAccountChanged() {
		String gardenId = ShequApplication.getInstance().getGardenId();
		if (!gardenId.equals(this.gardenId)) {
			PrefsListCache cache = CacheRegistry.getNoticeCache();
			// The field briefly takes the cache's garden so the next test can tell whether the
			// cache already holds the new garden's rows.
			this.gardenId = cache.getGardenId();
			loading = false;
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}

			if (gardenId.equals(this.gardenId)) {
				items = cache.getItems();
				lastUpdateTime = cache.getLastRefresh();
				loadState = cache.getMode();
			} else {
				this.gardenId = gardenId;
				lastUpdateTime = 0;
				loadState = 1;
				items = null;
				needsRefresh = true;
			}
		}

		// needsRefresh is cleared whatever happens here, so a later resume in the same garden does
		// not refresh again even if this one was skipped.
		if (needsRefresh
				&& !loading
				&& TimeoutChecker
						.isTimeExpired(lastUpdateTime)) {
			restoreRefreshMode();
			loadNotices(this.gardenId, false);
		}
		needsRefresh = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}
}
