/*
 * Shows the posts of one suggestion in a list that grows a page at a time. The suggestion id comes
 * from the intent put there by start, or from saved state. The items, the loadMore flag, lastAsk
 * and lastAnswer survive recreation through onSaveInstanceState. requestSuggestions sends a
 * SuggestionInfoRequest whose result goes to SuggestionInfoCallback2. Reaching the last row
 * fetches the next page while loadMore is set. updateEmptyState chooses between the content,
 * loading and error layouts.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.SuggestionInfoRequest;
import com.tq.shequ.model.Post;
import com.tq.shequ.util.CollectionUtil;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class SuggestionInfoActivity extends StatusActivity implements OnLastItemVisibleListener,
		OnRefreshListener2 {
	private String suggestionId;
	boolean loading = false;
	boolean loadMore = false;
	ArrayList<Post> suggestionItems;
	private RefreshableListView listView;
	String lastAsk;
	String lastAnswer;
	SuggestionInfoAdapter2 adapter;
	View footerLoading;
	ArrayList imageList;
	int itemWidth;
	DisplayImageOptions imageOptions;
	private ListView listViewContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_info);
		setTitle(R.string.suggestion_info);
		findViewById(R.id.input_layout).setVisibility(View.GONE);
		itemWidth = getResources().getDisplayMetrics().widthPixels;
		int padding = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		int space = getResources().getDimensionPixelSize(R.dimen.default_spacing_secondary);
		// Screen width minus two paddings and three spacings; for example, 1080 px with 30 px
		// padding and 10 px spacing gives 1080 - (60 + 30) = 990.
		itemWidth -= (padding * 2 + space * 3);
		imageList = new ArrayList();
		imageOptions = ShequApplication.getInstance().getPictureOptions();
		// Restored before the list is set up, so the adapter and the first-load check below see
		// any saved items.
		restoreState(getIntent(), savedInstanceState);

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		listView.setShowIndicator(false);
		listView.setMode(RefreshMode.DISABLED);
		listViewContent = (ListView) listView.getRefreshableView();
		adapter = new SuggestionInfoAdapter2(this);
		// The footer is added before setAdapter. This also assigns footerLoading, which
		// requestSuggestions touches even on its early network-failure return.
		listViewContent.addFooterView(createFooterView());
		listViewContent.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		// Asks for data only when nothing was restored and no load is running, so a recreation
		// that saved items shows them without a new request.
		if (!loading && CollectionUtil.isEmpty(suggestionItems)) {
			requestSuggestions(false);
		}
		// Runs after the request is started so that, with no items yet, the loading layout shows
		// while loading is true.
		updateEmptyState(null);
	}

	public static void start(Activity activity, String suggestId) {
		Intent intent = new Intent(activity, SuggestionInfoActivity.class);
		intent.putExtra("suggestion_id", suggestId);
		activity.startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("SuggestionInfoActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("SuggestionInfoActivity");
		PageTracker.onResume(this);
	}

	private void restoreState(Intent intent, Bundle state) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// Saved state takes precedence over the intent; with neither, suggestionId stays null.
		if (state != null) {
			loadMore = state.getBoolean("load_more");
			suggestionId = state.getString("suggestion_id");
			suggestionItems = (ArrayList) state.getSerializable("suggestion_items");
			lastAsk = state.getString("last_ask");
			lastAnswer = state.getString("last_answer");
		} else if (extras != null && extras.containsKey("suggestion_id")) {
			suggestionId = extras.getString("suggestion_id");
			loadMore = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("load_more", loadMore);
		outState.putString("suggestion_id", suggestionId);
		outState.putString("last_ask", lastAsk);
		outState.putString("last_answer", lastAnswer);
		outState.putSerializable("suggestion_items", suggestionItems);
		super.onSaveInstanceState(outState);
	}

	private void requestSuggestions(boolean more) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
			updateEmptyState(getString(R.string.errcode_network_unavailable));
			footerLoading.setVisibility(View.GONE);
			return;
		}

		String lastId = null;

		// A follow-up page sends the id of the last loaded item as its cursor, with a page size of
		// 10, while a first page sends null. This branch needs at least one loaded item.
		if (more) {
			lastId = suggestionItems.get(suggestionItems.size() - 1).getId();
		}

		SuggestionInfoRequest request = new SuggestionInfoRequest(UserSession.getSid(), suggestionId,
				10, lastId);
		new ApiResponseHandler(request, new SuggestionInfoCallback2(
				this, more));
		// Set before sending so that onCreate and onLastItemVisible do not start a second request
		// while this one is out.
		loading = true;

		ApiClient.send(request);
	}

	@Override
	public void onLastItemVisible() {
		// Shows the footer spinner and keeps the last item selected before asking for the next
		// page; the selection index needs at least one loaded item.
		if (loadMore && !loading) {
			footerLoading.setVisibility(View.VISIBLE);
			ListView lv = (ListView) listView.getRefreshableView();
			lv.setSelection(suggestionItems.size() - 1);
			requestSuggestions(true);
		}
	}
	
	final void updateEmptyState(String errorText) {
		// Items always win and show the content. With none, the order is: loading layout, then the
		// given error text, then the generic error layout, and the network message when offline.
		if (CollectionUtil.isEmpty(suggestionItems)) {
			if (loading) {
				showLoadingLayout();
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				if (!TextUtils.isEmpty(errorText)) {
					showErrorText(errorText);
				} else {
					showErrorLayout();
				}
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		} else {
			showContentLayout();
		}
	}

	private View createFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		footerLoading = view.findViewById(R.id.loading_layout);
		footerLoading.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
		
	}
}
