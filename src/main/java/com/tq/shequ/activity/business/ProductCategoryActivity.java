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
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ProductTypeListRequest;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Product categories of the current garden, three to a row. The list comes from the category
 * cache and is reloaded on pull-down, after a garden change, or on a fresh launch once the cache
 * has timed out. A tap on a category opens its product list.
 */
public class ProductCategoryActivity extends BaseTitleActivity implements OnRefreshListener2 {

	ArrayList categories;
	long lastUpdateTime;
	/**
	 * The garden the categories belong to; the cache is saved under it.
	 */
	String gardenId;
	ProductCategoryAdapter adapter;
	boolean loading;
	RefreshableListView refreshView;
	/**
	 * Width of one of the three cells of a row.
	 */
	int itemWidth;
	private boolean needRefresh;
	private View errorView;
	private TextView errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_category);
		setTitle(R.string.business_category);
		itemWidth = getResources().getDisplayMetrics().widthPixels / 3;

		PrefsListCache cache = CacheRegistry.getProductCategoryCache();
		gardenId = cache.getGardenId();
		categories = cache.getItems();
		lastUpdateTime = cache.getLastRefresh();

		refreshView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		ListView listView = refreshView.getRefreshableView();
		refreshView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		refreshView.setOnRefreshListener(this);
		refreshView.setShowIndicator(false);
		adapter = new ProductCategoryAdapter(this);
		listView.setAdapter(adapter);
		// Only a fresh launch loads by itself; a recreated screen keeps what the cache holds.
		needRefresh = savedInstanceState == null;
		updateLastUpdatedLabel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("ProductCategoryActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("ProductCategoryActivity");
		PageTracker.onResume(this);
		if (!loading) {
			refreshView.onRefreshComplete();
		}
		refreshIfGardenChanged();
	}

	/**
	 * Keeps the list tied to the app's current garden: a list of another garden is dropped (or
	 * replaced by the cache when the cache holds the new garden's list) and loaded again.
	 */
	private void refreshIfGardenChanged() {
		String currentGardenId = ShequApplication.getInstance().getGardenId();
		if (!currentGardenId.equals(gardenId)) {
			PrefsListCache cache = CacheRegistry.getProductCategoryCache();
			gardenId = currentGardenId;
			loading = false;
			needRefresh = true;
			if (currentGardenId.equals(cache.getGardenId())) {
				categories = cache.getItems();
				lastUpdateTime = cache.getLastRefresh();
			} else {
				categories = null;
				lastUpdateTime = 0;
			}
			if (refreshView.isRefreshing()) {
				refreshView.onRefreshComplete();
			}
		}
		if (needRefresh && !loading && TimeoutChecker.isTimeExpired(lastUpdateTime)) {
			refreshView.setRefreshing();
			loadCategories();
		}
		needRefresh = false;
		updateLastUpdatedLabel();
		updateEmptyView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ignored while a load is pending. Offline it only stops the pull indicator.
	 */
	private void loadCategories() {
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			ProductTypeListRequest request = new ProductTypeListRequest(gardenId);
			new ApiResponseHandler(request, new CategoryLoadCallback(this, gardenId));
			loading = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
			refreshView.onRefreshComplete();
		}
	}

	final void updateLastUpdatedLabel() {
		if (refreshView != null) {
			if (lastUpdateTime > 0) {
				refreshView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, lastUpdateTime));
			} else {
				refreshView.setLastUpdatedLabel(null);
			}
		}
	}

	/**
	 * Offline with no categories shows the network message, no categories and nothing loading
	 * shows "no data"; otherwise no empty view.
	 */
	final void updateEmptyView() {
		if (refreshView == null) {
			return;
		}
		String text = null;
		if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(categories)) {
			text = getString(R.string.errcode_network_unavailable);
		} else if (CollectionUtil.isEmpty(categories) && !loading) {
			text = getString(R.string.no_data);
		}
		if (TextUtils.isEmpty(text)) {
			refreshView.setEmptyView(null);
		} else {
			if (errorView == null) {
				errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
				errorText = (TextView) errorView.findViewById(R.id.error_text);
			}
			errorText.setText(text);
			refreshView.setEmptyView(errorView);
		}
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadCategories();
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}
}
