/*
 * Runs a product search screen. A keyword comes in through the search button or the keyboard's
 * search action. It is saved into a stored history of at most ten keywords and sent as a paged
 * request of ten items, whose result callback receives the search timestamp and a load-more flag.
 * refreshState chooses the visible panel from the input text, the searching flag and the product
 * list, and each show* override also sets the history list and cart button. Reaching the last row
 * requests the next page, and the header button drops status-2 items from the loaded list. A local
 * broadcast receiver for the cart-change action is registered in onCreate and unregistered in
 * onDestroy.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.utils.PrefsUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.api.AddShoppingCartRequest;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.SearchProductRequest;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.view.RTFrameLayout;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;

public class SearchProductActivity extends StatusActivity implements
		TextWatcher, OnClickListener, OnEditorActionListener,
		OnLastItemVisibleListener {

	/**
	 * One-based page number: searchProducts resets it to 1 for a new search and adds 1 for each
	 * load-more.
	 */
	public int pageIndex = 1;

	/**
	 * Only submitSearch updates this, so every load-more request carries the timestamp of the
	 * search that started the sequence.
	 */
	long searchTime;
	String keyword;
	/**
	 * Set true just before a request is sent. While true, submitSearch and onLastItemVisible do
	 * nothing, and refreshState shows the loading layout.
	 */
	boolean searching;
	EditText searchInput;
	private RTFrameLayout animationLayer;
	private ListView historyList;
	private View historyFooterView = null;
	ListView productListView;
	ArrayList<Commodity> productList;
	/**
	 * Raw list of keyword strings, stored oldest first. showHistory reverses its loaded copy so
	 * the newest shows first.
	 */
	ArrayList searchHistory;
	private View headerView;
	TextView headerText;
	private String categoryId;
	private View loadingView;
	private View shoppingCarButton;
	private RefreshableListView refreshableList;
	/**
	 * searchProducts sets 1 for a first page and 2 for later pages.
	 */
	int searchType;
	SearchProductAdapter productAdapter;
	private KeywordAdapter historyAdapter;
	DisplayImageOptions imageOptions;
	private BroadcastReceiver shoppingCarReceiver = new CartChangeReceiver3(
			this);
	TextView productNumText;
	String extraText;

	int pagingState;

	/**
	 * Puts the category id under the same extra key that loadCategoryId reads.
	 */
	public static void start(Activity activitiy, String categoryId) {
		Intent intent = new Intent(activitiy, SearchProductActivity.class);
		intent.putExtra("category_id", categoryId);
		activitiy.startActivity(intent);
	}

	/**
	 * Saved state takes priority over intent extras so the category survives recreation. If
	 * neither has the key, categoryId keeps its previous value, null on a fresh start.
	 */
	private void loadCategoryId(Intent intent, Bundle savedInstanceState) {
		Bundle bundle = intent == null ? null : intent.getExtras();
		if (savedInstanceState != null) {
			categoryId = savedInstanceState.getString("category_id");
		} else if (bundle != null && bundle.containsKey("category_id")) {
			categoryId = bundle.getString("category_id");
		}
	}

	/**
	 * A logged-out user is sent to Login and nothing is requested. After sending, the fly
	 * animation starts at once without waiting for the response. The clicked view's parent must be
	 * a RelativeLayout whose first child is the product ImageView, or the casts throw.
	 */
	void addToCart(String productId, View view) {
		if (!UserSession.isLoggedIn()) {
			startActivity(new Intent(this, Login.class));
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.errcode_network_unavailable);
				return;
			}
			AddShoppingCartRequest request = new AddShoppingCartRequest(
					UserSession.getSid(), ShequApplication.getInstance()
							.getGardenId(), productId, 1);
			new ApiResponseHandler(request, new SearchErrorCallback(this));
			ApiClient.send(request);
			RelativeLayout r = (RelativeLayout) view.getParent();
			ImageView image = (ImageView) r.getChildAt(0);
			Drawable imageDrawable = image.getDrawable();
			animationLayer.startFlyAnimation(view, shoppingCarButton,
					imageDrawable);
		}
	}

	/**
	 * Example: a first search asks for page 1; two later load-mores ask for pages 2 and 3, ten
	 * items each. When offline, the page index is left unchanged and the error text goes to
	 * refreshState.
	 */
	private void searchProducts(String gardenId, String keyword, boolean more) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
			refreshState(getResources().getString(
					R.string.errcode_network_unavailable));
			return;
		}
		if (more) {
			// load more
			pageIndex += 1;
			searchType = 2;
		} else {
			// first search
			pageIndex = 1;
			searchType = 1;
		}
		// Local copy, so this request's callback keeps its own timestamp even if a new search
		// later changes the field.
		final long searchTime = this.searchTime;
		SearchProductRequest request = new SearchProductRequest(gardenId,
				keyword, 10, pageIndex, categoryId, searchType);
		new ApiResponseHandler(request, new SearchResultCallback(this, searchTime, more));
		// Must be set before refreshState below so that the loading layout shows instead of stale
		// results.
		searching = true;
		addToSearchHistory(keyword);
		productListView.removeHeaderView(getHeaderView());
		refreshState("");
		ApiClient.send(request);

	}

	/**
	 * Returns a new list without status-2 items. Null or empty input gives an empty list, never
	 * null.
	 */
	private ArrayList excludeSpecialItems(ArrayList<Commodity> src) {
		ArrayList<Commodity> dest = new ArrayList<Commodity>();
		if (!CollectionUtil.isEmpty(src)) {
			for (Commodity p : src) {
				if (p.getStatus() != 2) {
					dest.add(p);
				}
			}
		}
		return dest;
	}

	/**
	 * Each matching description is followed by a space, so items "A" and "B" give "A B ". Returns
	 * an empty string when none match.
	 */
	String joinSpecialNames(ArrayList<Commodity> productList) {
		String specialTxt = "";
		if (!CollectionUtil.isEmpty(productList)) {
			for (Commodity p : productList) {
				if (p.getStatus() == 2) {
					specialTxt = specialTxt + p.getDescription() + " ";
				}
			}
		}
		return specialTxt;
	}

	/**
	 * The order of checks decides the panel. Empty input shows history even during a search. Next
	 * come loading, then for an empty list the network error, the given error, or the generic
	 * error, and otherwise content. The footer spinner is hidden whenever no request is in flight.
	 */
	final void refreshState(String error) {
		String keyword = searchInput.getText().toString().trim();
		if (!searching) {
			loadingView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(keyword)) {
			showHistory();
		} else if (searching) {
			showLoadingLayout();
		} else if (CollectionUtil.isEmpty(productList)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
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
	 * The footer's spinner stays hidden until showLoadMore.
	 */
	private View createLoadMoreView() {
		View loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		loadingView = loadMoreView.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);
		return loadMoreView;
	}

	/**
	 * Inflated once and then reused, so removeHeaderView gets the same instance that onCreate
	 * added. Its show-only button is handled in onClick.
	 */
	final View getHeaderView() {
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.layout_header_product_list, null);
			headerText = (TextView) headerView.findViewById(R.id.content);
			headerView.findViewById(R.id.btn_show_only).setOnClickListener(
					this);
			headerText.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		return headerView;
	}

	/**
	 * Kept as one instance so showHistory can remove the earlier footer before adding it again,
	 * which avoids duplicate footers.
	 */
	private View getClearHistoryView() {
		if (historyFooterView == null) {
			historyFooterView = LayoutInflater.from(this).inflate(
					R.layout.clear_history, null);
			historyFooterView.setOnClickListener(SearchProductActivity.this);
		}
		return historyFooterView;
	}

	/**
	 * Uses the trimmed input. It is ignored when empty or while a request is in flight.
	 */
	final void submitSearch() {
		String keyword = searchInput.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword) && !searching) {
			this.keyword = keyword;
			searchTime = System.currentTimeMillis();
			showLoadingLayout();
			hideKeyboard(searchInput);
			searchProducts(ShequApplication.getInstance().getGardenId(),
					keyword, false);
		}
	}

	/**
	 * Scrolls to the last product position, so productList must not be null here.
	 */
	private void showLoadMore() {
		loadingView.setVisibility(View.VISIBLE);
		refreshableList.getRefreshableView()
				.setSelection(productList.size() - 1);
	}

	/**
	 * Returns false for a null or empty list.
	 */
	final boolean hasSpecialItems() {
		if (!CollectionUtil.isEmpty(productList)) {
			for (Commodity p : productList) {
				if (p.getStatus() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each show* override hides the history list. Only showContentLayout makes the cart button
	 * visible.
	 */
	@Override
	protected void showErrorResource(int resouce) {
		super.showErrorResource(resouce);
		historyList.setVisibility(View.GONE);
		shoppingCarButton.setVisibility(View.GONE);
	}

	/**
	 * Replaces the stored history whole; the clear-history click passes an empty list.
	 */
	public void saveHistory(ArrayList history) {
		PrefsUtils.putObject(ShequApplication.getInstance().getPrefs(),
				"shequ_search_product_list", history);
	}

	@Override
	protected void showErrorLayout() {
		super.showErrorLayout();
		historyList.setVisibility(View.GONE);
		shoppingCarButton.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onLastItemVisible() {
		// Loads more only when pagingState equals 3 and no request is in flight, so repeated
		// last-item events cannot stack up page requests.
		if (pagingState == 3 && !searching) {
			showLoadMore();
			searchProducts(ShequApplication.getInstance().getGardenId(),
					keyword, true);
		}
	}

	@Override
	public void showErrorText(String text) {
		super.showErrorText(text);
		historyList.setVisibility(View.GONE);
		shoppingCarButton.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	protected void showLoadingLayout() {
		super.showLoadingLayout();
		historyList.setVisibility(View.GONE);
		shoppingCarButton.setVisibility(View.GONE);
	}

	@Override
	protected void showContentLayout() {
		super.showContentLayout();
		historyList.setVisibility(View.GONE);
		shoppingCarButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves a repeated keyword to the end: with [a, b, c], searching "b" gives [a, c, b]. With ten
	 * entries, index 0 (the oldest) is dropped before appending, so the size stays at most ten.
	 * Emptiness is checked on the trimmed text, but the keyword is stored as given.
	 */
	public void addToSearchHistory(String keyword) {
		if (!TextUtils.isEmpty(keyword.trim())) {
			searchHistory = loadSearchHistory();
			if (searchHistory != null) {
				for (int i = 0; i < searchHistory.size(); i++) {
					if (((String) searchHistory.get(i)).equals(keyword)) {
						searchHistory.remove(i);
						break;
					}
				}
				if (searchHistory.size() == 10) {
					searchHistory.remove(0);
				}
			} else {
				searchHistory = new ArrayList();
			}
			searchHistory.add(keyword);
			PrefsUtils.putObject(ShequApplication.getInstance().getPrefs(),
					"shequ_search_product_list", searchHistory);
		}

	}

	/**
	 * The reversal affects only this loaded copy and is not saved back. The clear footer is always
	 * removed first and re-added only when history is non-empty.
	 */
	protected void showHistory() {
		hideAllLayouts();
		shoppingCarButton.setVisibility(View.GONE);
		searchHistory = loadSearchHistory();
		historyList.removeFooterView(getClearHistoryView());
		if (!CollectionUtil.isEmpty(searchHistory)) {
			Collections.reverse(searchHistory);
			historyList.addFooterView(getClearHistoryView());
		} else {
			searchHistory = new ArrayList();
		}
		historyAdapter.notifyDataSetChanged();
		historyList.setAdapter(historyAdapter);
		historyList.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null when nothing is stored. The cast assumes the stored object is an ArrayList.
	 */
	public ArrayList loadSearchHistory() {
		return (ArrayList) PrefsUtils.getObject(ShequApplication.getInstance()
				.getPrefs(), "shequ_search_product_list", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			submitSearch();
			break;
		case R.id.search_cancel:
			searchInput.setText("");
			break;
		// After the empty list is saved, refreshState shows history with no footer when the input
		// is empty.
		case R.id.clear_his:
			saveHistory(new ArrayList());
			refreshState("");
			break;
		// Filters the products already loaded rather than sending a new request.
		case R.id.btn_show_only:
			searchType = 2;// 只显示小区社区独有的;
			productListView.removeHeaderView(getHeaderView());
			productList = excludeSpecialItems(productList);
			productAdapter.notifyDataSetChanged();
			break;
		// A logged-out user goes to Login with the cart screen as target.
		case R.id.pop_shopping_car:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(this, ShoppingCarActivity.class));
			} else {
				Login.openWithTarget(this, ShoppingCarActivity.class);
			}
			break;
		}
	}

	/**
	 * Header and footer are added before setAdapter, which older ListView versions require.
	 * Pull-to-refresh is disabled, so only the last-item event pages. The final refreshState with
	 * empty input shows the history.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance())
				.registerReceiver(
						shoppingCarReceiver,
						new IntentFilter(
								"tianque.intent.action.shoppingCarChange"));
		refreshableList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		historyList = (ListView) findViewById(R.id.list_history);
		searchInput = (EditText) findViewById(R.id.search_content);
		searchInput.setHint(R.string.product_search_hint);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(this);
		loadCategoryId(getIntent(), savedInstanceState);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);
		findViewById(R.id.search_cancel).setVisibility(View.VISIBLE);
		animationLayer = (RTFrameLayout) findViewById(R.id.animation_layer);
		animationLayer.setOnClickListener(this);
		// 购物车
		shoppingCarButton = findViewById(R.id.pop_shopping_car);
		shoppingCarButton.setOnClickListener(SearchProductActivity.this);
		// 购物车个数更新
		productNumText = (TextView) findViewById(R.id.product_num);
		// Initial badge value, read from the cart count at creation.
		productNumText.setText(String.valueOf(ShoppingCart.getCount()));

		// Product images fade in over 400 ms, use one placeholder for both loading and failure,
		// are cached in memory and on disk, and decode as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_picture_square)
				.showImageOnFail(R.drawable.default_picture_square)
				.cacheInMemory().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		productAdapter = new SearchProductAdapter(this);
		productListView = refreshableList.getRefreshableView();

		refreshableList.setMode(RefreshMode.DISABLED);
		refreshableList.setShowIndicator(false);
		refreshableList.setOnLastItemVisibleListener(this);
		productListView.addFooterView(createLoadMoreView());

		productListView.addHeaderView(getHeaderView());
		productListView.setAdapter(productAdapter);

		// 搜索历史
		historyAdapter = new KeywordAdapter(SearchProductActivity.this);
		historyList.setAdapter(historyAdapter);
		// 页面初始状态
		searchType = 1;
		refreshState("");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			submitSearch();
			break;
		default:
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("SearchProductActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("SearchProductActivity");
		PageTracker.onResume(this);
	}

	/**
	 * Balances the registration made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(ShequApplication.getInstance())
				.unregisterReceiver(shoppingCarReceiver);
		super.onDestroy();
	}

	/**
	 * Stored under the key that loadCategoryId reads first on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("category_id", categoryId);
	}

	/**
	 * Only fully empty text refreshes to the history. Whitespace-only text is not empty here and
	 * leaves the view unchanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			refreshState("");
		}
	}

}
