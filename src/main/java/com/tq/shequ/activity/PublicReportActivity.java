/*
 * Lists PropertyComplaint rows for the current garden under pull-to-refresh, seeded from the
 * report PrefsListCache and fetched 10 at a time with VehicleViolationListRequest. onCreate builds
 * the title bar, the image options and the list, then copies the cached garden id, rows, paging
 * mode and refresh time. Each onResume calls checkAccountChanged, which resets that state on a
 * garden change and may start a first-page load. Pull-down asks for the first page, and reaching
 * the last row asks for the next one when loadState is 3. The loading flag blocks overlapping
 * requests, and the back and right title buttons close the screen or open CreateReportActivity.
 */
package com.tq.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.VehicleViolationListRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class PublicReportActivity extends BaseActivity implements View.OnClickListener,
		OnLastItemVisibleListener, OnRefreshListener2 {

	private RefreshableListView listView;

	private View errorView;

	/**
	 * Package-visible, as are adapter, loadState, loading and imageOptions, so other classes in
	 * this package can reach them; it is set to null after a garden switch.
	 */
	ArrayList<PropertyComplaint> items;

	PublicReportAdapter adapter;

	private TextView errorText;

	long lastUpdateTime;

	int loadState;

	/**
	 * Raised by loadReports before sending; in this class only checkAccountChanged lowers it.
	 */
	boolean loading;

	private View loadingView;

	DisplayImageOptions imageOptions;

	private String gardenId;

	private boolean needsRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_public_report);

		TextView titleText = (TextView) findViewById(R.id.action_title);
		titleText.setText(R.string.tab_report);

		findViewById(R.id.action_back).setOnClickListener(this);
		Button topButton = (Button) findViewById(R.id.action_right);
		topButton.setText(R.string.create_report);
		topButton.setOnClickListener(this);

		// Only a fresh start with no saved state asks checkAccountChanged to refresh on the first
		// resume.
		needsRefresh = savedInstanceState == null;

		PrefsListCache cache = CacheRegistry.getReportCache();

		gardenId = cache.getGardenId();
		items = cache.getItems();
		lastUpdateTime = cache.getLastRefresh();
		loadState = cache.getMode();

		// Fade-in over 400 ms, the same placeholder while loading and on failure, memory and disk
		// caching, and RGB_565 bitmaps at 2 bytes per pixel instead of 4.
		imageOptions = new DisplayImageOptions.Builder().displayer(
				new FadeInBitmapDisplayer(400)).showImageOnLoading(R.drawable.default_picture_square)
				.showImageOnFail(
						R.drawable.default_picture_square).cacheInMemory()
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView actualListView = (ListView) listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);

		listView.setOnLastItemVisibleListener(this);
		adapter = new PublicReportAdapter(this);

		// The footer goes in before setAdapter, as older ListView versions require; it carries the
		// paging spinner.
		actualListView.addFooterView(createFooterView());
		actualListView.setAdapter(adapter);

		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("PublicReportActivity");
		PageTracker.onResume(this);

		if (!loading) {
			finishRefresh();
		}

		checkAccountChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("PublicReportActivity");
		PageTracker.onPause(this);
	}

	private View createFooterView() {
		View layout = LayoutInflater.from(this).inflate(R.layout.load_more,
				null);
		loadingView = layout.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		return layout;
	}

	/**
	 * Sends one request for 10 rows; a request in flight makes this a no-op. The garden id is read
	 * from the application at send time, not from the gardenId field. For the next page the cursor
	 * is the id of the last PropertyComplaint, so items must hold at least one row. The first page
	 * sends null.
	 */
	private void loadReports(boolean nextPage) {
		if (loading) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			String start = null;
			if (nextPage) {
				start = items.get(items.size() - 1).getId();
			}

			String gardenId = ShequApplication.getInstance().getGardenId();
			VehicleViolationListRequest request = new VehicleViolationListRequest(
					gardenId, 10, start);

			new ApiResponseHandler(request, new PublicReportCallback(this,
					nextPage, gardenId));

			// Set before send, so onPullDownToRefresh and onLastItemVisible hit the guard until it
			// is cleared.
			loading = true;

			ApiClient.send(request);
		} else {
			// When offline, the toast appears and the spinners close; loading stays false, so a
			// retry is allowed.
			showToast(R.string.errcode_network_unavailable);
			finishRefresh();
		}

	}

	private void showLoadingFooter() {
		// Pull-down is off while the next page loads. The list scrolls to the last row, so items
		// must be non-null.
		listView.setMode(RefreshMode.DISABLED);
		loadingView.setVisibility(View.VISIBLE);
		((ListView) listView.getRefreshableView()).setSelection(items.size() - 1);
	}

	private void restoreRefreshMode() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		// setRefreshing shows the header spinner for a load started from code rather than from a
		// pull.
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
		loadReports(false);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {

	}

	@Override
	public void onLastItemVisible() {
		// Paging happens only in mode 3; a garden switch sets the mode to 1.
		if (loadState == 3) {
			if (!loading) {
				showLoadingFooter();
				loadReports(true);
			}

		}
	}

	final void updateEmptyView() {
		String errorMsg = null;
		// Returns early when the list has not been built yet.
		if (listView == null) {
			return;
		}

		// Offline with no rows shows the network error, and online with no rows and no request
		// shows no_data. An empty list while loading shows no empty view.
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
	 * Called on every resume. When the app's garden differs from gardenId, the flag and the
	 * spinner are reset, and the cache is used if it already belongs to the new garden. Otherwise
	 * rows and paging mode are reset and a refresh is requested. getGardenId() must not return null.
	 */
	private void checkAccountChanged() {
		String gardenId = ShequApplication.getInstance().getGardenId();
		if (!gardenId.equals(this.gardenId)) {
			PrefsListCache cache = CacheRegistry.getReportCache();
			// Taking the cache's garden first lets the next test decide whether the cached rows
			// already match the app's garden.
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

		if (needsRefresh
				&& !loading
				&& TimeoutChecker
						.isTimeExpired(lastUpdateTime)) {
			restoreRefreshMode();
			// By now this.gardenId equals the app's garden that loadReports reads, so the rows and
			// the request refer to the same garden.
			loadReports(false);
		}
		// Cleared even when no load ran, so later resumes in the same garden never refresh on
		// their own.
		needsRefresh = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the right title button opens CreateReportActivity on top.
		switch (v.getId()) {
		case R.id.action_back: {
			finish();
		}
			break;
		case R.id.action_right: {
			startActivity(new Intent(this, CreateReportActivity.class));
		}
			break;

		}
	}
}
