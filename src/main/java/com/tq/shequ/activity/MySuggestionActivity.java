/*
 * Shows the signed-in user's suggestion list in a pull-to-refresh list, seeded in onCreate from a
 * session cache that also supplies the last refresh time and a mode value. loadSuggestions sends a
 * paged request for 10 items, using the last item's id as the cursor when appending, and hands the
 * result to MySuggestionCallback together with the session id and the append flag. The loading
 * flag stops overlapping requests. Each onResume runs refreshUi, which may start a full reload and
 * then redraws the empty view, the last-updated label and the adapter. Reaching the bottom of the
 * list appends the next page only when the cached mode is 3.
 */
package com.tq.shequ.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.MySuggestionListRequest;
import com.tq.shequ.model.CommunityEvent;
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

public class MySuggestionActivity extends BaseTitleActivity implements
		OnLastItemVisibleListener, OnRefreshListener2 {

	private RefreshableListView refreshList;
	MySuggestionAdapter adapter;
	private View loadingFooter;
	ArrayList<CommunityEvent> suggestionList;
	private TextView errorText;
	private View errorView;
	long lastUpdateTime;
	int listState;
	DisplayImageOptions displayOptions;
	boolean loading;
	private boolean initialLoad;

	/**
	 * Returns at once while a request is in flight, so a pull-down and a bottom-of-list trigger
	 * can never send two requests together.
	 */
	private void loadSuggestions(boolean append) {
		if (loading)
			return;
		if (NetworkUtils.isNetworkAvailable(this)) {
			// 有网络才请求数据
			String lastId = null;
			// Appending needs a non-empty suggestionList. The last item's id becomes the cursor; a
			// null lastId asks for the first page.
			if (append) {
				// 追加下一页
				CommunityEvent lastItem = suggestionList
						.get(suggestionList.size() - 1);
				lastId = lastItem.getId();
			}
			final String sid = UserSession.getSid();
			MySuggestionListRequest request = new MySuggestionListRequest(sid,
					10, lastId);
			// The handler ties the request to its callback before sending. The callback receives
			// the sid read here and the append flag, so it can tell a reload from an appended
			// page.
			new ApiResponseHandler(request,
					new MySuggestionCallback(this, sid, append));
			// Set before the send so any call made while the request runs returns early.
			loading = true;
			// 发送请求
			ApiClient.send(request);
		} else {
			// 没有网络，显示警告
			showToast(R.string.errcode_network_unavailable);
			// Clears the pull header and the footer spinner that started this load, so neither
			// stays visible when nothing was sent.
			finishRefresh();
		}
	}

	/**
	 * The loading row stays hidden until showLoadingFooter; the footer stays in the list the whole
	 * time.
	 */
	private View createFooterView() {
		View v = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadingFooter = v.findViewById(R.id.loading_layout);
		loadingFooter.setVisibility(View.GONE);
		return v;
	}

	/**
	 * Turns off pull-to-refresh while a page is appended and jumps to the last data item so the
	 * footer spinner is on screen.
	 */
	private void showLoadingFooter() {
		refreshList.setMode(RefreshMode.DISABLED);
		loadingFooter.setVisibility(View.VISIBLE);
		ListView rv = (ListView) refreshList.getRefreshableView();
		rv.setSelection(this.suggestionList.size() - 1);
	}

	/**
	 * Restores pull-down mode and puts the header into its refreshing state, so the full reload
	 * started by refreshUi shows a spinner.
	 */
	private void hideLoadingFooter() {
		refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		refreshList.setRefreshing();
		loadingFooter.setVisibility(View.GONE);
	}

	final void finishRefresh() {
		refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		refreshList.onRefreshComplete();
		loadingFooter.setVisibility(View.GONE);
	}

	/**
	 * Picks the empty-list message. An empty list with no network shows the network error. An
	 * empty list with no load running shows "no data". Otherwise the message stays null and the
	 * empty view is cleared. The error view is inflated once and then reused.
	 */
	final void updateEmptyView() {
		if (refreshList != null) {
			String msg = null;
			if (!NetworkUtils.isNetworkAvailable(this)
					&& CollectionUtil.isEmpty(suggestionList)) {
				msg = getString(R.string.errcode_network_unavailable);
			} else if (CollectionUtil.isEmpty(suggestionList) && !loading) {
				msg = getString(R.string.no_data);
			}
			if (TextUtils.isEmpty(msg)) {
				refreshList.setEmptyView(null);
			} else {
				if (errorView == null) {
					errorView = LayoutInflater.from(this).inflate(
							R.layout.error_layout, null);
					errorText = ((TextView) errorView
							.findViewById(R.id.error_text));
					errorText.setText(msg);
					refreshList.setEmptyView(errorView);
				} else {
					errorText.setText(msg);
					refreshList.setEmptyView(errorView);
				}
			}
		}
	}

	final void updateLastUpdatedLabel() {
		if (refreshList != null) {
			long time = lastUpdateTime;
			// A time of 0 means the list was never refreshed, so the label is cleared instead of
			// showing a formatted time.
			if (time > 0) {
				String updateText = DateFormatUtil.formatLastRefresh(this, time);
				refreshList.setLastUpdatedLabel(updateText);
			} else {
				refreshList.setLastUpdatedLabel(null);
			}
		}
	}

	private void refreshUi() {
		// Auto-reloads only on the first resume after a fresh create, only when no load is
		// running, and only when the cached time has expired. Clearing initialLoad afterwards
		// keeps later resumes from reloading.
		if (initialLoad
				&& !loading
				&& (TimeoutChecker.isTimeExpired(lastUpdateTime))) {
			hideLoadingFooter();
			loadSuggestions(false);
		}
		initialLoad = false;
		updateEmptyView();
		updateLastUpdatedLabel();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadSuggestions(false);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_suggestion);
		setTitle(R.string.my_suggestion);
		// True only when the activity was not rebuilt from saved state.
		initialLoad = savedInstanceState == null;
		PrefsListCache cache = UserSession.getMySuggestionData();
		// List, refresh time and mode all come from the cached page; listState is checked against
		// 3 in onLastItemVisible.
		suggestionList = cache.getItems();
		lastUpdateTime = cache.getLastRefresh();
		listState = cache.getMode();
		// image options
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Fades images in over 400 ms and shows the same placeholder while loading and on failure.
		// Images are cached in memory and on disk and decoded as RGB_565.
		displayOptions = builder.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_image_suggestion)
				.showImageOnFail(R.drawable.default_image_suggestion)
				.cacheInMemory()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView listView = (ListView) refreshList.getRefreshableView();
		// force pull down
		refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		refreshList.setOnRefreshListener(this);
		refreshList.setShowIndicator(false);
		refreshList.setOnLastItemVisibleListener(this);
		adapter = new MySuggestionAdapter(this);
		View footer = createFooterView();
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(footer);

		listView.setAdapter(adapter);
		updateEmptyView();
		updateLastUpdatedLabel();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MySuggestionActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("MySuggestionActivity");
		PageTracker.onResume(this);

		// Clears leftover refresh indicators only when no request is running; otherwise the
		// spinner is kept for the pending result.
		if (!loading) {
			finishRefresh();
		}
		refreshUi();
	}

	@Override
	public void onLastItemVisible() {
		// Nothing is appended while a load runs or while the cached mode differs from 3.
		if (listState == 3 && !loading) {
			// 不在加载中时才开始加载下一页
			showLoadingFooter();
			loadSuggestions(true);
		}
	}

}
