/*
 * Searches forum topics by keyword and shows the results in a paged list with a loading footer.
 * performSearch starts a new search, recording the keyword and start time, and onLastItemVisible
 * fetches the next page of older topics, using the last topic's modification time as the cursor.
 * Both go through requestTopics, which sets loading and hands a SearchTopicCallback the search
 * time and page kind. The loading and hasMore flags stop overlapping requests and stop paging when
 * no more results exist. The keyword, paging flag and non-empty result list are saved across
 * recreation.
 */
package com.tq.shequ.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.NoteTopicListRequest;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchTopicActivity extends StatusActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, OnLastItemVisibleListener {
	/**
	 * 用于保存数据
	 */
	ArrayList<Topic> topics;
	ArrayList imageViewPool;

	/**
	 * 搜索关键字，搜索起始时间
	 */
	String searchKey;

	/**
	 * Time the current search began, captured into each request's callback.
	 */
	long searchTime;

	/**
	 * 是否有更旧的帖子，是否正在加载帖子
	 */
	boolean loading, hasMore = false;

	private boolean firstLaunch;

	/**
	 * 图标大小
	 */
	int imageSize;

	/**
	 * 加载帖子列表用的，帖子列表显示用的，搜索文本框
	 */
	SearchTopicAdapter adapter;
	private RefreshableListView listView;
	private View loadingFooter;
	EditText searchInput;


	/**
	 * For a next page, the cursor is the last loaded topic's modification time in compact form; a
	 * new search sends no cursor. Each request asks for 10 topics.
	 */
	private void requestTopics(String gardenId, String search, boolean loadMore) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String lastTime = null;
			if (loadMore) {
				lastTime = DateFormatUtil
						.formatCompactDateTime(topics.get(topics.size() - 1).getLastModified());
			}
			
			// Copied at send time, so the callback holds the start time of the search this request
			// belongs to.
			long searchTime = this.searchTime;

			NoteTopicListRequest request = new NoteTopicListRequest(gardenId, null, 10, lastTime, search);
			
			new ApiResponseHandler(request, new SearchTopicCallback(this, searchTime, loadMore));
			
			loading = true;
			ApiClient.send(request);
			
		} else {
			showToast(R.string.errcode_network_unavailable);
			// 更新到列表底部的帖子状态
			showFooterMessage(getString(R.string.errcode_network_unavailable));
		}
	}

	/**
	 * Updates the status area and hides the footer spinner.
	 */
	final void showFooterMessage(String text) {
		showEmptyMessage(text);
		loadingFooter.setVisibility(View.GONE);
	}

	/**
	 * While loading, the loading view wins; otherwise a non-empty list shows the content, and an
	 * empty one shows the network error, the given text, or the default error layout, in that
	 * order.
	 */
	private void showEmptyMessage(String text) {
		if (loading) {
			// 如果正在加载显示加载界面
			showLoadingLayout();
		} else {
			// 帖子列表为空，那么显示加载失败；帖子列表不为空，那么显示帖子列表
			if (CollectionUtil.isEmpty(topics)) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showErrorResource(R.string.errcode_network_unavailable);
				} else if (!TextUtils.isEmpty(text)) {
					showErrorText(text);
				} else {
					showErrorLayout();
				}
			} else {
				showContentLayout();
			}
		}
	}

	/**
	 * The footer spinner starts hidden and appears only while a next page loads.
	 */
	private View createFooter() {
		View view = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadingFooter = view.findViewById(R.id.loading_layout);
		loadingFooter.setVisibility(View.GONE);
		return view;
	}

	private void showLoadingFooter() {
		loadingFooter.setVisibility(View.VISIBLE);
		// Scrolls to the last topic so the footer spinner can be seen.
		listView.getRefreshableView().setSelection(topics.size() - 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		setTitle(R.string.search);

		// Fits three images across: for a 1080 px width, 16 px spacing and 8 px margin, (1080 - 64
		// - 16) / 3 = 333 px with integer division.
		imageSize = (getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(R.dimen.default_spacing_secondary) * 4
				- getResources().getDimensionPixelSize(R.dimen.image_default_margin) * 2) / 3;

		imageViewPool = new ArrayList();

		// 第一次启动活动，显示键盘
		firstLaunch = savedInstanceState == null;

		// The topic list may be absent from the saved state, since it is saved only when
		// non-empty.
		if (savedInstanceState != null) {
			topics = (ArrayList) savedInstanceState.getSerializable("topic_list");
			hasMore = savedInstanceState.getBoolean("load_more");
			searchKey = savedInstanceState.getString("search_key");
		} else {
			loading = false;
			hasMore = false;
			searchKey = "";
			if (topics != null) {
				topics.clear();
			}
		}

		searchInput = (EditText) findViewById(R.id.search_content);
		searchInput.setHint(R.string.topic_search_hint);
		searchInput.setOnEditorActionListener(this);

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView refreshListView = listView.getRefreshableView();
		listView.setMode(RefreshMode.DISABLED);
		listView.setShowIndicator(false);

		adapter = new SearchTopicAdapter(this);
		refreshListView.addFooterView(createFooter());
		refreshListView.setAdapter(adapter);

		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setOnLastItemVisibleListener(this);

		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);

		findViewById(R.id.search_cancel).setVisibility(View.VISIBLE);
	}

	/**
	 * 执行搜索
	 */
	private void performSearch() {
		String search = searchInput.getText().toString().trim();
		// Blank input or a request already in progress leaves the current search untouched.
		if (!TextUtils.isEmpty(search) && !loading) {
			searchKey = search;
			searchTime = System.currentTimeMillis();
			showLoadingLayout();
			hideKeyboard(searchInput);
			requestTopics(ShequApplication.getInstance().getGardenId(), search, false);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			performSearch();
			break;
		default:
			break;
		}

		// Returns true for every editor action, consuming it whether or not it was a search.
		return true;
	}

	@Override
	public void onLastItemVisible() {
		// Pages only when the last response reported more topics and no request is running.
		if (hasMore && !loading) {
			showLoadingFooter();
			requestTopics(ShequApplication.getInstance().getGardenId(), searchKey, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			performSearch();
			break;
		case R.id.search_cancel:
			searchInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		PageTracker.onPageStart("SearchTopicActivity");
		PageTracker.onResume(this);

		// Outside a load, refreshes the status view, passing the search-unknown text for the empty
		// case.
		if (!loading) {
			showFooterMessage(getString(R.string.topic_search_unknow));
		}

		// Restores the saved keyword and puts the cursor at its end.
		searchInput.setText(searchKey);

		if (!TextUtils.isEmpty(searchKey)) {
			searchInput.setSelection(searchKey.length());
		}

		adapter.notifyDataSetChanged();

		// The keyboard is shown only on the first resume after a fresh launch.
		if (firstLaunch) {
			// 显示键盘
			showKeyboard(searchInput);
			firstLaunch = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		PageTracker.onPageEnd("SearchTopicActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("load_more", hasMore);
		outState.putString("search_key", searchKey);
		// An empty or missing list is not saved, so onCreate may restore it as null.
		if (!CollectionUtil.isEmpty(topics)) {
			outState.putSerializable("topic_list", topics);
		}
	}
}
