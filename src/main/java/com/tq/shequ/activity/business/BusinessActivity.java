/*
 * Shows the neighbourhood product page: a pull-to-refresh list whose header holds up to five
 * recommended products, a cart count badge, and buttons for search, category, help and cart.
 * Products and the last refresh time start from a shared cache keyed by garden id. On each resume,
 * refreshIfAreaChanged compares the application's garden id with the shown one, swaps in cached
 * data or clears it, and starts loadRecommend when a refresh is due. The requesting flag keeps one
 * surround-product request in flight, and BusinessLoadCallback is handed to its response handler.
 * Adding to cart sends a request and plays a fly animation from the tapped item to the cart icon.
 */
package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddShoppingCartRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.GetSurroundProductRequest;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.RTFrameLayout;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.NetworkUtils;

import java.util.ArrayList;

public class BusinessActivity extends BaseTitleActivity implements
		View.OnClickListener, OnRefreshListener2 {
	// index of the first null entry; the products before it fill the header
	int loadedCount;

	/**
	 * Products for currentAreaId, or null when the area changed and the cache holds another
	 * garden's data. Indexes here back both the header's recommend slots and the position tags
	 * read in onClick.
	 */
	ArrayList products;
	RefreshableListView listView;
	private ListView productListView;
	private ProductAdapter adapter;
	private String lastUpdatedText;
	/**
	 * Time of the last load in millis; 0 means never loaded, which clears the last-updated label.
	 */
	long lastUpdateMillis;
	/**
	 * Garden id whose products are shown; compared with the application's garden id on each
	 * resume.
	 */
	String currentAreaId;
	/**
	 * True after a fresh launch or an area change, and cleared at the end of each resume pass, so
	 * a timed-out reload is tried at most once per such event.
	 */
	private boolean needRefresh;
	private ImageView searchButton;
	TextView productNumText;
	private View shoppingCarView;
	private RTFrameLayout animationLayer;

	/**
	 * True while a surround-product request is running; blocks duplicate loads and is reset on an
	 * area change so the old area's request does not block the new one.
	 */
	boolean requesting = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy for cart-change broadcasts.
	 */
	private BroadcastReceiver cartChangeReceiver = new CartChangeReceiver(this);
	private int screenWidth;
	private View recommendLayout;
	private ArrayList recommendViews = new ArrayList();

	DisplayImageOptions imageOptions;

	/**
	 * Adds one unit of the product to the cart for the current garden; a logged-out user is sent
	 * to Login instead. The animation reads child 0 of target's parent, so target must sit in a
	 * RelativeLayout whose first child is the product ImageView, or the casts throw.
	 */
	void addToCart(String productId, View target) {
		if (!UserSession.isLoggedIn()) {
			startActivity(new Intent(this, Login.class));
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			AddShoppingCartRequest request = new AddShoppingCartRequest(
					UserSession.getSid(), ShequApplication.getInstance()
							.getGardenId(), productId, 1);
			ApiResponseHandler handler = new ApiResponseHandler(request,
					new BusinessErrorCallback(this));
			// The fly animation starts right after sending, without waiting for the reply;
			// failures go to BusinessErrorCallback.
			ApiClient.send(request);
			RelativeLayout parentView = (RelativeLayout) target.getParent();
			ImageView imageView = (ImageView) parentView.getChildAt(0);
			Drawable drawable = imageView.getDrawable();
			animationLayer.startFlyAnimation(target, shoppingCarView, drawable);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	// builds the list header holding the recommended products
	private View createPopupMenu() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_business_header, null);
		// Image height is half the screen width less a 2-pixel gap, e.g. (720 - 2) / 2 = 359 on a
		// 720px screen; adding the text strip height gives the header height.
		int imageHeight = (screenWidth - 2) / 2;
		int textHeight = getResources().getDimensionPixelSize(
				R.dimen.business_recommend_text_height);
		int height = imageHeight + textHeight;
		recommendLayout = view.findViewById(R.id.layout_business_recommend);
		recommendLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, height));
		// Slot order matters: slot i shows products.get(i) in updateRecommendViews.
		recommendViews.add(view.findViewById(R.id.recommend_product1));
		recommendViews.add(view.findViewById(R.id.recommend_product2));
		recommendViews.add(view.findViewById(R.id.recommend_product3));
		recommendViews.add(view.findViewById(R.id.recommend_product4));
		recommendViews.add(view.findViewById(R.id.recommend_product5));

		view.findViewById(R.id.business_help).setOnClickListener(this);
		view.findViewById(R.id.product_category).setOnClickListener(this);
		return view;
	}

	/**
	 * Requests the given garden's products unless a request is already running. Without network it
	 * toasts and ends the pull spinner, since no callback will run to end it.
	 */
	private void loadRecommend(String gardenId) {
		if (!requesting) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				GetSurroundProductRequest request = new GetSurroundProductRequest(
						gardenId);
				ApiResponseHandler handler = new ApiResponseHandler(request,
						new BusinessLoadCallback(this, gardenId));
				// Set before sending, so a pull or resume during the request is ignored.
				requesting = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
				listView.onRefreshComplete();
			}
		}
	}

	final void updateLastUpdatedLabel() {
		if (lastUpdateMillis > 0) {
			lastUpdatedText = DateFormatUtil.formatLastRefresh(this,
					lastUpdateMillis);
		} else {
			lastUpdatedText = null;
		}
		if (listView != null) {
			listView.setLastUpdatedLabel(lastUpdatedText);
		}
	}

	/**
	 * Runs on every resume. On an area change it ends any spinner, forgets the running request,
	 * and uses the cache if it belongs to the new garden; otherwise it clears products and marks a
	 * refresh needed. A reload then starts only when needed, idle, and TimeoutChecker reports
	 * lastUpdateMillis expired.
	 */
	private void refreshIfAreaChanged() {
		String gardenId = ShequApplication.getInstance().getGardenId();
		if (!gardenId.equals(currentAreaId)) {
			PrefsListCache cache = CacheRegistry.getBusinessCache();
			currentAreaId = cache.getGardenId();
			requesting = false;
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			if (gardenId.equals(currentAreaId)) {
				products = cache.getItems();
				lastUpdateMillis = cache.getLastRefresh();
			} else {
				currentAreaId = gardenId;
				lastUpdateMillis = 0;
				products = null;
				needRefresh = true;
			}
			// indexOf(null) counts the products before the first null, e.g. [a, b, null, c] gives
			// 2, so slots 0 and 1 show; an empty list, or a list with no null, gives -1 and hides
			// every slot.
			loadedCount = CollectionUtil.isEmpty(products) ? -1 : products
					.indexOf(null);
		}
		if (needRefresh && !requesting && TimeoutChecker.isTimeExpired(lastUpdateMillis)) {
			listView.setRefreshing();
			loadRecommend(currentAreaId);
		}
		updateLastUpdatedLabel();
		refreshList();
		needRefresh = false;
	}

	final void refreshList() {
		updateRecommendViews();
		adapter.notifyDataSetChanged();
	}

	private void updateRecommendViews() {
		// Slots below loadedCount show the product at the same index. The rest go INVISIBLE rather
		// than GONE, so the header keeps its size.
		for (int i = 0; i < recommendViews.size(); i++) {
			View convertView = (View) recommendViews.get(i);
			if (i < loadedCount) {
				convertView.setVisibility(View.VISIBLE);
				ProductViewHolder holder;
				// A view without a tag has no holder built yet.
				if (convertView.getTag() == null) {
					holder = ProductViewHolder.create(convertView);
				} else {
					holder = (ProductViewHolder) convertView.getTag();
				}
				Commodity commodity = (Commodity) products.get(i);
				// With no images, a null URI is passed; otherwise the first image's path is
				// resolved to a full URL.
				if (CollectionUtil.isEmpty(commodity.getImages())) {
					ImageLoader.getInstance().displayImage(null, holder.image,
							imageOptions);
				} else {
					ImageLoader.getInstance()
							.displayImage(
									UrlUtils.resolveUrl(((Image) commodity
											.getImages().get(0)).getPath()),
									holder.image, imageOptions);
				}
				holder.name.setText(commodity.getName());
				holder.price.setPrice(commodity.getPrivilegePrice());
				// Stored under R.id.position so the default branch of onClick can find the
				// product.
				convertView.setTag(R.id.position, i);
				convertView.setOnClickListener(this);
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
		loadRecommend(currentAreaId);
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_shopping_car:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(this, ShoppingCarActivity.class));
			} else {
				Login.openWithTarget(this, ShoppingCarActivity.class);
			}
			break;
		// Clicks on the animation overlay are taken here and do nothing.
		case R.id.animation_layer:
			break;
		case R.id.start_search:
			SearchProductActivity.start(this, "");
			break;
		case R.id.product_category:
			startActivity(new Intent(this, ProductCategoryActivity.class));
			break;
		case R.id.business_help:
			startActivity(new Intent(this, BusinessHelpActivity.class));
			break;
		default:
			// Only the recommend slots carry a position tag, set in updateRecommendViews; it
			// indexes products.
			int position = (Integer) v.getTag(R.id.position);
			Commodity commodity = (Commodity) products.get(position);
			ProductInfoActivity.start(this, commodity.getId());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		// Registered on the application instance, and unregistered the same way in onDestroy.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance())
				.registerReceiver(cartChangeReceiver,
						new IntentFilter("tianque.intent.action.shoppingCarChange"));
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		imageOptions = ShequApplication.getInstance().getSquareOptions();
		PrefsListCache cache = CacheRegistry.getBusinessCache();
		currentAreaId = cache.getGardenId();
		lastUpdateMillis = cache.getLastRefresh();
		products = cache.getItems();
		// Same rule as in refreshIfAreaChanged.
		loadedCount = CollectionUtil.isEmpty(products) ? -1 : products
				.indexOf(null);
		productNumText = (TextView) findViewById(R.id.product_num);
		productNumText.setText(String.valueOf(ShoppingCart.getCount()));
		shoppingCarView = findViewById(R.id.pop_shopping_car);
		animationLayer = (RTFrameLayout) findViewById(R.id.animation_layer);
		animationLayer.setOnClickListener(this);

		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		productListView = listView.getRefreshableView();
		listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.setShowIndicator(false);
		adapter = new ProductAdapter(this);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		productListView.addHeaderView(createPopupMenu());
		productListView.setAdapter(adapter);
		// Image loading pauses during a fling but not during a touch scroll (pauseOnScroll false,
		// pauseOnFling true).
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		updateLastUpdatedLabel();
		// Only a fresh launch may trigger a timed-out reload; a restored instance shows cached
		// data until pulled.
		needRefresh = savedInstanceState == null;

		searchButton = (ImageView) findViewById(R.id.start_search);
		searchButton.setBackgroundResource(R.drawable.bg_search_product);
		searchButton.setOnClickListener(this);
		shoppingCarView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(ShequApplication.getInstance())
				.unregisterReceiver(cartChangeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("BusinessActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("BusinessActivity");
		PageTracker.onResume(this);
		// With no request running, clear any spinner left showing from before the pause.
		if (!requesting) {
			listView.onRefreshComplete();
		}
		refreshIfAreaChanged();
	}

}
