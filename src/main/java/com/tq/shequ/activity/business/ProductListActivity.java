/*
 * Lists one category's products, whose id comes from the intent or saved state, in a
 * pull-to-refresh list paged by page number and last item id. loadProducts sends a 10-item request
 * with a callback that is told whether this is a load-more, and uses loading to block overlapping
 * requests. onResume starts the first load, pull-down reloads page 1, and reaching the last item
 * loads more. Items with status 2 are special: helpers detect and name them, and the header's
 * show-only button drops them. Add-to-cart sends one unit and plays a fly animation toward the
 * cart button.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.AddShoppingCartRequest;
import com.tq.shequ.api.ProductTypeDetailRequest;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.view.RTFrameLayout;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseTitleActivity implements View.OnClickListener, OnLastItemVisibleListener,OnRefreshListener2 {

	/**
	 * Uses the "category_id" key that readArguments and onSaveInstanceState read and write.
	 */
	public static void start(Activity activity, String categoryId) {
		Intent intent = new Intent(activity, ProductListActivity.class);
		intent.putExtra("category_id", categoryId);
		activity.startActivity(intent);
	}

	private RefreshableListView listView;
	ListView contentList;
	TextView headerContent;
	/**
	 * May be null; the CollectionUtil checks cover that, but the load-more paths index the last
	 * element, so they need a non-empty list.
	 */
	ArrayList<Commodity> products;
	/**
	 * A value of 0 or less makes onResume start a fresh load and makes updateLastUpdated show no
	 * label.
	 */
	long lastUpdateTime;
	/**
	 * Load-more in onLastItemVisible runs only when this equals 3.
	 */
	int refreshState;
	private View errorView;
	private TextView errorText;
	private View headerView;
	private View loadingLayout;
	/**
	 * Set true when a request is sent; it blocks new requests and keeps the no-data message hidden
	 * while loading.
	 */
	boolean loading;
	private String categoryId;
	/**
	 * Sent with every request; pull-down resets it to 1 and the show-only button sets it to 2.
	 */
	int page;
	DisplayImageOptions imageOptions;
	String filter;
	private View cartButton;
	ProductListAdapter adapter;
	private RTFrameLayout animLayer;
	private ImageView searchButton;

	private BroadcastReceiver cartReceiver = new ProductListCartReceiver(this);

	/**
	 * Returns true on the first item with status 2; a null or empty list gives false.
	 */
	final boolean hasSpecialItems() {
		if (!CollectionUtil.isEmpty(products)) {
			for (Object object : products) {
				Commodity item = (Commodity) object;
				if (item.getStatus() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(cartReceiver, new IntentFilter("tianque.intent.action.shoppingCarChange"));

		searchButton = (ImageView) findViewById(R.id.start_search);
		searchButton.setBackgroundResource(R.drawable.bg_search_product);
		searchButton.setOnClickListener(this);

		readArguments(getIntent(), savedInstanceState);
		imageOptions = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(400)).showImageOnLoading(R.drawable.default_picture_square).showImageOnFail(R.drawable.default_picture_square).cacheInMemory().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		productNum = (TextView) findViewById(R.id.product_num);
		// Seeds the cart badge with the current cart count.
		productNum.setText(String.valueOf(ShoppingCart.getCount()));
		animLayer = (RTFrameLayout) findViewById(R.id.animation_layer);
		animLayer.setOnClickListener(this);
		cartButton = findViewById(R.id.pop_shopping_car);
		cartButton.setOnClickListener(this);

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		contentList = listView.getRefreshableView();
		// Only pull-down is enabled; more items are loaded through onLastItemVisible, so
		// onPullUpToRefresh has no work.
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);
		listView.setOnLastItemVisibleListener(this);
		
		adapter = new ProductListAdapter(this);
		// Header and footer go in before setAdapter. createHeader caches its view, so later
		// removals target this same instance. createFooter sets loadingLayout, which the loading
		// helpers rely on.
		contentList.addHeaderView(createHeader());
		contentList.addFooterView(createFooter());
		contentList.setAdapter(adapter);

		// No request is sent here; the first load happens in onResume, because lastUpdateTime
		// starts at 0.
		page = 1;
		updateEmptyView();
		updateLastUpdated();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("ProductListActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("ProductListActivity");
		PageTracker.onResume(this);

		if (!loading) {
			finishLoading();
		}
		// On the first resume, shows the refresh indicator and loads from the start as a fresh
		// (not load-more) request.
		if (lastUpdateTime <= 0 && !loading) {
			resetRefresh();
			loadProducts(false);
		}
		updateEmptyView();
		updateLastUpdated();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	private void readArguments(Intent intent, Bundle savedInstanceState) {
		Bundle arguments = intent == null ? null : intent.getExtras();
		// Saved state wins over intent extras; without the key, categoryId stays null.
		if (savedInstanceState != null) {
			categoryId = savedInstanceState.getString("category_id");
		} else if (arguments != null && arguments.containsKey("category_id")) {
			categoryId = arguments.getString("category_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("category_id", categoryId);
	}

	/**
	 * 加入购物车
	 */
	void addToCart(String productId, View sender) {
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String sid = UserSession.getSid();
				String gardenId = ShequApplication.getInstance().getGardenId();
				// The list always adds exactly one unit.
				AddShoppingCartRequest request = new AddShoppingCartRequest(sid, gardenId, productId, 1);
				new ApiResponseHandler(request, new ProductListResultCallback(this));
				ApiClient.send(request);
				// Expects the sender's parent to be a RelativeLayout whose first child is an
				// ImageView; that image's drawable flies from the sender to the cart button.
				Drawable d = ((ImageView) ((RelativeLayout) sender.getParent()).getChildAt(0)).getDrawable();
				animLayer.startFlyAnimation(sender, cartButton, d);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * 过滤条目，只保留状态不为2的条目
	 */
	private ArrayList filterItems(ArrayList items) {
		// Returns a new list that keeps order and drops status-2 items; null or empty input gives
		// an empty list, never null.
		ArrayList output = new ArrayList();;
		if (!CollectionUtil.isEmpty(items)) {
			for (Object item : items) {
				Commodity commodity = (Commodity) item;
				if (commodity.getStatus() != 2) {
					output.add(commodity);
				}
			}
		}
		return output;
	}

	/**
	 * 加载商品信息
	 * 
	 * @param loadMore 是否从最后一条之后继续加载
	 */
	private void loadProducts(boolean loadMore) {
		// A call while loading does nothing, so no second request is sent.
		if (loading) {
			// 数据正在加载中
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String lastId = null;
				if (loadMore) {
					// The load-more cursor is the id of the last loaded item; a fresh load sends a
					// null lastId.
					Commodity item = products.get(products.size() - 1);
					lastId = item.getId();
				}
				String gardenId = ShequApplication.getInstance().getGardenId();
				ProductTypeDetailRequest request = new ProductTypeDetailRequest(gardenId, 10, lastId, this.page, categoryId);
				new ApiResponseHandler(request, new ProductListLoadCallback(this, loadMore));
				loading = true;
				// Since createHeader returns the cached view, this removes the header added in
				// onCreate; once it is gone, later removals find nothing.
				contentList.removeHeaderView(createHeader());
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
				// Offline: stops the indicators so the pull does not stay in its refreshing state.
				finishLoading();
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLastItemVisible() {
		// Also requires no request in flight; showLoadingMore turns off pull-down while the footer
		// spinner shows.
		if (refreshState == 3 && !loading) {
			showLoadingMore();
			loadProducts(true);
		}
	}

	/**
	 * Joins the descriptions of status-2 items, each followed by a space. For A (status 2), B (0),
	 * C (2), this gives "A C ". A null or empty list gives "".
	 */
	String joinSpecialNames(ArrayList list) {
		if (!CollectionUtil.isEmpty(list)) {
			String names = "";
			for (Object object : list) {
				Commodity item = (Commodity) object;
				if (item.getStatus() == 2) {
					names += item.getDescription() + " ";
				}
			}
			return names;
		}
		return "";
	}

	private View createFooter() {
		// Inflated without a parent; the spinner stays hidden until showLoadingMore.
		View footer = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadingLayout = footer.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		return footer;
	}

	/**
	 * Inflated once and cached, so the same view is both added and removed; the show-only click
	 * goes to onClick.
	 */
	final View createHeader() {
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(R.layout.layout_header_product_list, null);
			headerContent = (TextView) headerView.findViewById(R.id.content);
			headerView.findViewById(R.id.btn_show_only).setOnClickListener(this);
			headerContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		return headerView;
	}

	private void showLoadingMore() {
		listView.setMode(RefreshMode.DISABLED);
		loadingLayout.setVisibility(View.VISIBLE);
		// Jumps to the last product so the footer spinner comes into view.
		listView.getRefreshableView().setSelection(products.size() - 1);
	}

	private void resetRefresh() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setRefreshing();
		loadingLayout.setVisibility(View.GONE);
	}

	final void finishLoading() {
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Offline with no products shows the network message; online with no products and no load
	 * shows no-data; any other case clears the empty view. The error view is inflated once and
	 * only its text changes.
	 */
	final void updateEmptyView() {
		if (listView != null) {
			String err = null;
			if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(products)) {
				err = getString(R.string.errcode_network_unavailable);
			} else if (CollectionUtil.isEmpty(products) && !loading) {
				err = getString(R.string.no_data);
			}
			if (TextUtils.isEmpty(err)) {
				listView.setEmptyView(null);
			} else {
				if (errorView == null) {
					errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
					errorText = (TextView) errorView.findViewById(R.id.error_text);
					errorText.setText(err);
					listView.setEmptyView(errorView);
				} else {
					errorText.setText(err);
					listView.setEmptyView(errorView);
				}
			}
		}
	}

	final void updateLastUpdated() {
		if (listView != null) {
			// Formats the stored timestamp through DateFormatUtil; a non-positive value clears the
			// label.
			if (lastUpdateTime > 0) {
				listView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, lastUpdateTime));
			} else {
				listView.setLastUpdatedLabel(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_search:
			SearchProductActivity.start(this, categoryId);
			break;
		// Moves page to 2, removes the header, replaces products with a new list without status-2
		// items, and redraws.
		case R.id.btn_show_only:
			page = 2;
			contentList.removeHeaderView(createHeader());
			products = filterItems(products);
			adapter.notifyDataSetChanged();
			break;
		case R.id.pop_shopping_car:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(this, ShoppingCarActivity.class));
			} else {
				Login.openWithTarget(this, ShoppingCarActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cart count badge, filled from ShoppingCart in onCreate.
	 */
	TextView productNum;

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		// Restarts at page 1 as a fresh request; ignored by loadProducts if one is already in
		// flight.
		page = 1;
		loadProducts(false);
	}

	/**
	 * Pull-up mode is never enabled, so this is left empty.
	 */
	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}
}
