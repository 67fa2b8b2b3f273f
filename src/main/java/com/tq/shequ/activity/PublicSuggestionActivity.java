/*
 * Lists CommunityEvent rows for the current garden under pull-to-refresh, seeded from the
 * suggestion PrefsListCache and fetched 10 at a time with PublicSuggestionListRequest. onCreate
 * sets up the title bar and list and copies the cached garden id, rows, paging mode and refresh
 * time. Each onResume cancels notification 108 and runs checkAccountChanged, which resets that
 * state on a garden change and may start a first-page load. Pull-down loads the first page, and
 * reaching the last row loads the next one when loadState is 3, with the loading flag blocking
 * overlapping requests. The right title button opens CreateSuggestionActivity.
 */
package com.tq.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.PublicSuggestionListRequest;
import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class PublicSuggestionActivity extends BaseActivity implements
		View.OnClickListener, OnLastItemVisibleListener, OnRefreshListener2 {
	private RefreshableListView listView;

	private View errorView;

	/**
	 * Package-visible, like adapter, lastUpdateTime, loadState and loading, so other classes in
	 * this package can reach them; it is set to null on a garden switch.
	 */
	ArrayList<CommunityEvent> items;

	PublicSuggestionAdapter adapter;

	private TextView errorText;

	long lastUpdateTime;

	int loadState;

	/**
	 * True from just before a send; in this class only checkAccountChanged lowers it.
	 */
	boolean loading = false;;

	private View loadingView;

	private String gardenId;

	private boolean needsRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_public_suggestion);

		TextView titleText = (TextView) findViewById(R.id.action_title);
		titleText.setText(R.string.tab_suggestion);

		findViewById(R.id.action_back).setOnClickListener(this);

		Button topButton = (Button) findViewById(R.id.action_right);
		topButton.setText(R.string.create_suggestion);
		topButton.setOnClickListener(this);

		PrefsListCache cache = CacheRegistry.getSuggestionCache();

		gardenId = cache.getGardenId();
		lastUpdateTime = cache.getLastRefresh();
		loadState = cache.getMode();
		items = cache.getItems();
		// A recreated activity keeps the cached rows and skips the automatic refresh on its first
		// resume.
		needsRefresh = savedInstanceState == null;

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView actualListView = (ListView) listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);

		listView.setOnLastItemVisibleListener(this);
		adapter = new PublicSuggestionAdapter(this);

		// Added before setAdapter, as older ListView versions require; the footer holds the paging
		// spinner.
		actualListView.addFooterView(createFooterView());
		actualListView.setAdapter(adapter);

		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("PublicSuggestionActivity");
		PageTracker.onResume(this);

		// Any notification posted under id 108 is cancelled whenever this screen comes to the
		// front.
		NotificationHelper.cancelNotification(getApplicationContext(), 108);

		if (!loading) {
			finishRefresh();
		}

		checkAccountChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("PublicSuggestionActivity");
		PageTracker.onPause(this);
	}

	private View createFooterView() {
		View layout = LayoutInflater.from(this).inflate(R.layout.load_more,
				null);
		loadingView = layout.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		return layout;
	}

	private void loadSuggestions(String gardenId, boolean isLoadMore) {
		// An empty garden id or a request in flight makes this a no-op, and any spinner is left as
		// it is.
		if (TextUtils.isEmpty(gardenId) || loading)
			return;

		if (NetworkUtils.isNetworkAvailable(this)) {
			String start = null;
			if (isLoadMore) {
				// The cursor for the next page is the last row's id, so items must hold a row; the
				// first page sends null.
				start = items.get(items.size() - 1).getId();
			}
			PublicSuggestionListRequest request = new PublicSuggestionListRequest(
					gardenId, 10, start);
			new ApiResponseHandler(request, new SuggestionListCallback(this,
					gardenId, isLoadMore));

			// Raised before send, so pull-down and paging are refused until it is cleared.
			loading = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
			finishRefresh();
		}
	}

	private void showLoadingFooter() {
		// Pull-down is off during paging, and the list scrolls to the last row, which needs items
		// to be non-null.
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
		loadSuggestions(gardenId, false);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {

	}

	@Override
	public void onLastItemVisible() {
		// Only mode 3 pages; the value 1 set on a garden switch stops paging.
		if (loadState == 3) {
			if (!loading) {
				showLoadingFooter();
				loadSuggestions(gardenId, true);
			}

		}
	}

	final void updateEmptyView() {
		// Offline with no rows gives the network error, and online with no rows and no request
		// gives no_public_suggestion. No rows while loading online shows no empty view.
		String errorMsg = null;
		if (!NetworkUtils.isNetworkAvailable(this)
				&& CollectionUtil.isEmpty(items)) {
			errorMsg = getString(R.string.errcode_network_unavailable);
		} else if (CollectionUtil.isEmpty(items) && !loading) {
			errorMsg = getString(R.string.no_public_suggestion);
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
	 * Runs on each resume. A changed app garden resets flag and spinner, and adopts the cache if
	 * it belongs to that garden. Otherwise it wipes rows and mode and requests a refresh.
	 * getGardenId() must not return null.
	 */
	private void checkAccountChanged() {
		String gardenId = ShequApplication.getInstance().getGardenId();
		if (!gardenId.equals(this.gardenId)) {
			PrefsListCache cache = CacheRegistry.getSuggestionCache();
			// Taking the cache's garden first lets the next test tell whether the cache already
			// holds rows for the app's garden.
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

		// All three conditions must hold: a pending refresh, no request in flight, and a refresh
		// time that TimeoutChecker reports as expired.
		if (needsRefresh
				&& !loading
				&& TimeoutChecker
						.isTimeExpired(lastUpdateTime)) {
			restoreRefreshMode();
			loadSuggestions(this.gardenId, false);
		}
		// Cleared whatever happened above, so further resumes in the same garden do not refresh
		// automatically.
		needsRefresh = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the right button opens CreateSuggestionActivity.
		switch (v.getId()) {
		case R.id.action_back: {
			finish();
		}
			break;
		case R.id.action_right: {
			startActivity(new Intent(this, CreateSuggestionActivity.class));
		}
			break;

		}
	}
}
