/*
 * Searches the current garden's carpool topics by keyword and lists the matching RideOrder items
 * ten at a time. A new search stamps searchTime and asks for the first page; scrolling to the end
 * asks for the next page, keyed by the time of the last loaded item, while hasMore is true. Each
 * TopicListRequest is answered through SearchCarpoolCallback, which receives the activity, the
 * searchTime of the search that sent it and whether it was a next-page request. The loading flag,
 * hasMore and the results list drive which of the loading, error or content layouts is shown, and
 * the results, hasMore and keyword survive instance-state saves.
 */
package com.tq.shequ.activity.carpool;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.TopicListRequest;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * 搜索拼车界面
 */
public class SearchCarpoolActivity extends StatusActivity implements View.OnClickListener, TextView.OnEditorActionListener, OnLastItemVisibleListener {

	EditText searchEdit;
	SearchCarpoolAdapter adapter;
	ArrayList<RideOrder> results;
	/**
	 * True from the moment a request is sent; startSearch and onLastItemVisible both refuse to
	 * start another while it is set.
	 */
	boolean loading;
	boolean hasMore = false;
	/**
	 * The ImageSpan covers the whole "to" label, so the label text is drawn as the arrow icon
	 * instead of as characters.
	 */
	SpannableString toSpannable;
	private boolean isFirstCreate;
	/**
	 * Milliseconds at which the current search started, captured into each request's callback so
	 * its response can be tied to that search.
	 */
	long searchTime;
	String keyword;
	
	private View loadingView;
	private String toLabel;
	private ImageSpan carpoolIcon;
	private RefreshableListView listView;

	/**
	 * When more is true this fetches the next page after the last loaded RideOrder's
	 * time, which requires results to be non-empty. Pages hold 10 items.
	 */
	private void requestSearch(String gardenId, String searchKey, boolean more) {
		if (NetworkUtils.isAvailable(this)) {
			// Copied before sending so the callback keeps the stamp of the search that issued this
			// request even if a new search starts meanwhile.
			long requestTime = this.searchTime;
			String lastModified = more ? DateFormatUtil.formatCompactDateTime(results.get(results.size() - 1).getTime()) : null;
			TopicListRequest request = new TopicListRequest(gardenId, 10, lastModified, 0, searchKey);
			new ApiResponseHandler(request, new SearchCarpoolCallback(this, requestTime, more));
			loading = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
			// With no network the footer spinner is hidden and the empty state shows the network
			// error.
			finishLoading(getString(R.string.errcode_network_unavailable));
		}
	}
	
	/**
	 * Ends a load from the UI side: refreshes the empty or content state, then hides the load-more
	 * footer.
	 */
	final void finishLoading(String error) {
		updateEmptyState(error);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Order matters: an in-flight load wins, then an empty list picks the network error, the given
	 * error text, or the generic error layout, and only a non-empty list shows content.
	 */
	private void updateEmptyState(String error) {
		if (loading) {
			showLoadingLayout();
		} else if (CollectionUtil.isEmpty(results)) {
			if (!NetworkUtils.isAvailable(this)) {
				showErrorResource(R.string.errcode_network_unavailable);
			} else if (!TextUtils.isEmpty(error)) {
				showErrorText(error);
			} else {
				showErrorLayout();
			}
		} else {
			showContentLayout();
		}
	}
	
	/**
	 * The footer row stays attached to the list; only its inner loading_layout is toggled between
	 * visible and gone.
	 */
	private View createFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadingView = view.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		return view;
	}
	
	private void showLoadingFooter() {
		loadingView.setVisibility(View.VISIBLE);
		// Jumps to the last loaded row so the visible footer spinner sits just below it.
		listView.getRefreshableView().setSelection(results.size() - 1);
	}
	
	private void startSearch() {
		String key = searchEdit.getText().toString().trim();
		// Blank keywords and searches during a load are ignored, leaving the previous keyword and
		// results in place.
		if (!TextUtils.isEmpty(key) && !loading) {
			keyword = key;
			// A new stamp marks this as a fresh search distinct from any earlier one still
			// answering.
			searchTime = System.currentTimeMillis();
			showLoadingLayout();
			hideKeyboard(searchEdit);
			requestSearch(ShequApplication.getInstance().getGardenId(), key, false);
		}
	}
	
	@Override
	public void onLastItemVisible() {
		// hasMore and loading together stop repeated page requests while the list bottom stays in
		// view.
		if (hasMore && !loading) {
			showLoadingFooter();
			requestSearch(ShequApplication.getInstance().getGardenId(), keyword, true);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_cancel:
			searchEdit.setText("");
			break;
		case R.id.search_btn:
			startSearch();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setTitle(R.string.search);
		
		toLabel = getString(R.string.carpool_to);
		carpoolIcon = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.carpool_to_icon), ImageSpan.ALIGN_BASELINE);
		toSpannable = new SpannableString(toLabel);
		toSpannable.setSpan(carpoolIcon, 0, toLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// The keyboard is shown automatically only on a fresh start, not after the activity is
		// recreated from saved state.
		isFirstCreate = savedInstanceState == null;
		
		if (savedInstanceState != null) {
			// "carpool_list" is written only when the list was non-empty, so results stays null
			// after a restore in that case.
			results = (ArrayList) savedInstanceState.getSerializable("carpool_list");
			hasMore = savedInstanceState.getBoolean("load_more");
			keyword = savedInstanceState.getString("search_key");
		} else {
			loading = false;
			hasMore = false;
			keyword = "";
			if (results != null) {
				results.clear();
			}
		}
		
		searchEdit = (EditText) findViewById(R.id.search_content);
		searchEdit.setHint(R.string.carpool_search_hint);
		searchEdit.setOnEditorActionListener(this);
		
		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView refreshableView = listView.getRefreshableView();
		listView.setMode(RefreshMode.DISABLED);
		listView.setShowIndicator(false);
		
		adapter = new SearchCarpoolAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		refreshableView.addFooterView(createFooterView());
		refreshableView.setAdapter(adapter);
		
		// Image loading continues during normal scrolling and pauses only during flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setOnLastItemVisibleListener(this);

		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);

		findViewById(R.id.search_cancel).setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			startSearch();
			break;
		default:
			break;
		}
		// Every editor action is consumed; only IME_ACTION_SEARCH starts a search.
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("SearchCarpoolActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("SearchCarpoolActivity");
		PageTracker.onResume(this);

		if (!loading) {
			// When idle, the empty state uses the "unknown" search text as its error, so an empty
			// list with network up shows that message.
			finishLoading(getString(R.string.carpool_search_unknow));
		}
		
		searchEdit.setText(keyword);
		if (!TextUtils.isEmpty(keyword)) {
			// Puts the cursor after the restored keyword instead of at the start.
			searchEdit.setSelection(keyword.length());
		}
		adapter.notifyDataSetChanged();
		
		if (isFirstCreate) {
			showKeyboard(searchEdit);
			isFirstCreate = false;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("load_more", hasMore);
		outState.putString("search_key", keyword);
		// An empty or null list is not written, which keeps the restore path's results null rather
		// than an empty list.
		if (!CollectionUtil.isEmpty(results)) {
			outState.putSerializable("carpool_list", results);
		}
	}
}
