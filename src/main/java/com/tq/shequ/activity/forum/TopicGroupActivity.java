/*
 * Shows the topic groups for the app's current garden, backed by the forum list cache and a
 * pull-down-to-refresh list. onCreate seeds the list from the cache and asks for a reload only on
 * a fresh start. onResume calls syncTopicGroup, which matches the shown data to the current garden
 * and loads through loadTopicGroup when a reload is due and the last refresh has expired. It then
 * updates the empty view, the last-updated label and the adapter. The loading flag is set before
 * each send and blocks duplicate loads.
 */
package com.tq.shequ.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.NoteGroupListRequest;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class TopicGroupActivity extends BaseTitleActivity implements View.OnClickListener, OnRefreshListener2 {
	/**
	 * Raw list taken from the cache; null or empty shows an empty view.
	 */
	ArrayList groupList;
	RefreshableListView refreshList;
	private ListView listView;
	private View errorView;
	private TextView errorText;
	TopicGroupAdapter adapter;
	private String lastUpdatedLabel;
	long lastUpdateTime;
	/**
	 * Garden id that groupList belongs to.
	 */
	String currentGroupKey;
	private boolean needsReload;
	/**
	 * Half of the width left after three spacings; for example, (1080 - 3 × 16) / 2 = 516.
	 */
	int itemWidth;

	boolean loading = false;

	/**
	 * Removes the list's empty view. Used when there is data or a load is running.
	 */
	private void createPopupMenu() {
		if (refreshList != null)
			refreshList.setEmptyView(null);
	}

	private void showError(String text) {
		if (errorView == null) {
			// Inflated once and reused for every later message.
			errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
			errorText = (TextView) errorView.findViewById(R.id.error_text);
		}
		errorText.setText(text);
		if (refreshList != null)
			refreshList.setEmptyView(errorView);
	}

	/**
	 * Offline with no data shows the network message. Empty data with no load running shows
	 * no_data. In every other case the empty view is removed.
	 */
	final void updateEmptyState() {
		if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(groupList))
			showError(getString(R.string.errcode_network_unavailable));
		else if (CollectionUtil.isEmpty(groupList) && !loading)
			showError(getString(R.string.no_data));
		else
			createPopupMenu();
	}

	final void updateLastUpdatedLabel() {
		// A time of 0 means the list was never refreshed, so no label is shown.
		if (lastUpdateTime > 0)
			lastUpdatedLabel = DateFormatUtil.formatLastRefresh(this, lastUpdateTime);
		else
			lastUpdatedLabel = null;
		if (refreshList != null)
			refreshList.setLastUpdatedLabel(lastUpdatedLabel);
	}

	private void syncTopicGroup() {
		String currentKey = ShequApplication.getInstance().getGardenId();
		// When the app's current garden differs from what is shown, the loading flag and any
		// running refresh animation are reset, and the cached list is used if it belongs to that
		// garden. Otherwise everything else is reset and a reload is forced.
		if (!currentKey.equals(currentGroupKey)) {
			PrefsListCache cache = CacheRegistry.getForumCache();
			currentGroupKey = cache.getGardenId();
			loading = false;
			if (refreshList.isRefreshing())
				refreshList.onRefreshComplete();
			if (currentKey.equals(currentGroupKey)) {
				groupList = cache.getItems();
				lastUpdateTime = cache.getLastRefresh();
			} else {
				currentGroupKey = currentKey;
				lastUpdateTime = 0L;
				groupList = null;
				needsReload = true;
			}
		}
		// A load starts only when a reload is due, none is running and TimeoutChecker reports the
		// last refresh as expired.
		if (needsReload) {
			if (!loading && TimeoutChecker.isTimeExpired(lastUpdateTime)) {
				refreshList.setRefreshing();
				loadTopicGroup(currentGroupKey);
			}
		}
		updateEmptyState();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
		// Cleared on every pass, so each trigger is acted on once.
		needsReload = false;
	}

	private void loadTopicGroup(String gardenId) {
		if (!loading) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				NoteGroupListRequest request = new NoteGroupListRequest(gardenId);
				new ApiResponseHandler(request, new TopicGroupLoadCallback(this, gardenId));
				loading = true;
				ApiClient.send(request);
			} else {
				// Offline, the toast replaces the load and the pull animation is stopped so that
				// it does not spin forever.
				showToast(R.string.errcode_network_unavailable);
				refreshList.onRefreshComplete();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadTopicGroup(currentGroupKey);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_search:
			startActivity(new Intent(this, SearchTopicActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_group);

		setTitle(R.string.topic_group);
		findViewById(R.id.action_search).setVisibility(View.VISIBLE);
		findViewById(R.id.action_search).setOnClickListener(this);

		PrefsListCache cache = CacheRegistry.getForumCache();
		currentGroupKey = cache.getGardenId();
		lastUpdateTime = cache.getLastRefresh();
		groupList = cache.getItems();

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		itemWidth = (screenWidth - spacing * 3) / 2;
		refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		listView = refreshList.getRefreshableView();
		refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.setOnRefreshListener(this);
        refreshList.setShowIndicator(false);

		adapter = new TopicGroupAdapter(this);
		listView.setAdapter(adapter);
		refreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		updateEmptyState();
		updateLastUpdatedLabel();
		// Only a fresh start forces a reload. A recreated activity still reloads if the garden has
		// changed.
		needsReload = savedInstanceState == null;
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("TopicGroupActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("TopicGroupActivity");
		PageTracker.onResume(this);
		NotificationHelper.cancelNotification(getApplicationContext(), 105);
		// With no load pending, any leftover pull animation is stopped before syncing.
		if (!loading) {
			refreshList.onRefreshComplete();
		}
		syncTopicGroup();
	}

}
