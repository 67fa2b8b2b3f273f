/*
 * Shows the detail page of one product, whose id comes from the launching intent or from saved
 * state. onCreate binds the views and registers a local receiver for the cart-change action. It
 * ends with requestData, which sends a product-detail request and marks loading. loadData then
 * picks the loading layout, the product, or an error, based on the loading flag, whether product
 * is set, and network state. showProduct fills the views from product and makes add-to-cart
 * clickable only for status 0; addToCart sends the quantity picked in a 1 to 99 wheel dialog.
 */
package com.tq.shequ.activity.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.R;
import com.tq.shequ.PageTracker;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddShoppingCartRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ProductDetailRequest;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Product;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.DotView;
import com.tq.shequ.view.PriceView;
import com.tq.shequ.view.ProductNumDialog;
import com.tq.shequ.view.WheelView;
import com.tq.ui.widget.refreshable.OnRefreshListener;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableFrameLayout;
import com.tq.ui.widget.refreshable.RefreshableScrollView;
import com.tq.ui.widget.viewpager.CycleViewPager;

import java.util.Arrays;
import java.util.List;

/**
 * 商品详情
 */
public class ProductInfoActivity extends StatusActivity implements View.OnClickListener, OnRefreshListener {

	/**
	 * Puts the id under "product_id", the same key readArguments and onSaveInstanceState use.
	 */
	public static void start(Activity activity, String productId) {
		Intent intent = new Intent(activity, ProductInfoActivity.class);
		intent.putExtra("product_id", productId);
		activity.startActivity(intent);
	}

	private RefreshableScrollView scrollView;
	/** 数量默认为1个 */
	private int quantity = 1;
	/** 商品id */
	private String productId;
	/**
	 * Display width in pixels; the image area and the single-image decode size are both
	 * screenWidth by screenWidth, so product images show as a square.
	 */
	int screenWidth;
	/**
	 * Set true in requestData just before a detail request is sent; while it is true, requestData
	 * sends nothing new and loadData shows the loading layout.
	 */
	boolean loading;

	private ProductImagePagerAdapter adapter;
	private CycleViewPager imagePager;
	DotView dotView;
	private RelativeLayout imageLayout;
	private ProductInfoPageListener pageChangeListener;
	private ImageView defaultImage;
	/**
	 * Null until a detail result is stored here; showProduct, showImages and the add_to_car click
	 * all dereference it.
	 */
	Product product;
	private TextView productName;
	private PriceView originalPrice;
	private TextView shopName;
	private TextView content;
	private TextView productNum;
	private PriceView price;
	private TextView status;
	TextView carNum;
	private RelativeLayout cartLayout;

	private WheelView wheelView;
	private ProductNumDialog specPicker;

	DisplayImageOptions displayOptions;

	/**
	 * Built with this activity; registered in onCreate and unregistered in onDestroy, so it lives
	 * exactly as long as the screen.
	 */
	private BroadcastReceiver cartReceiver = new CartChangeReceiver2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(cartReceiver, new IntentFilter("tianque.intent.action.shoppingCarChange"));
		findViewById(R.id.rlt_back).setOnClickListener(this);

		// Must run before requestData at the end of onCreate, because the request is built from
		// productId.
		readArguments(getIntent(), savedInstanceState);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		scrollView = (RefreshableScrollView) findViewById(R.id.refresh_scrollview);
		scrollView.setOnRefreshListener(this);
		((RefreshableFrameLayout) findViewById(R.id.error_layout)).setOnRefreshListener(new ProductInfoRefreshListener(this));
		// Fade-in of 400 ms, the same placeholder while loading and on failure, memory and disk
		// caching, and RGB_565 decoding at 2 bytes per pixel instead of 4.
		displayOptions = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(400)).showImageOnLoading(R.drawable.default_picture_ad).showImageOnFail(R.drawable.default_picture_ad).cacheInMemory().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLayout = (RelativeLayout) findViewById(R.id.imgView);
		imagePager = (CycleViewPager) findViewById(R.id.imgViewpager);
		dotView = (DotView) findViewById(R.id.imgDots);
		defaultImage = (ImageView) findViewById(R.id.default_img);
		// Forces a square image area: a 1080-pixel-wide screen gives a 1080 by 1080 area.
		imageLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));

		pageChangeListener = new ProductInfoPageListener(this);

		productName = (TextView) findViewById(R.id.product_name);
		originalPrice = (PriceView) findViewById(R.id.original_price);
		shopName = (TextView) findViewById(R.id.shop_name);
		content = (TextView) findViewById(R.id.content);
		productNum = (TextView) findViewById(R.id.tv_product_num);
		carNum = (TextView) findViewById(R.id.tv_car_num);
		price = (PriceView) findViewById(R.id.product_price);
		status = (TextView) findViewById(R.id.product_status);
		cartLayout = (RelativeLayout) findViewById(R.id.rlt_shopping_car);
		cartLayout.setOnClickListener(this);
		productNum.setOnClickListener(this);

		// Runs last, after every view is bound, because loadData and showProduct write into those
		// views.
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("ProductInfoActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("ProductInfoActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the broadcast manager would keep a
		// reference to this destroyed activity.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	/**
	 * Saved state wins over intent extras; if the chosen source lacks the key, productId stays
	 * null.
	 */
	private void readArguments(Intent intent, Bundle savedInstanceState) {
		Bundle arguments = intent == null ? null : intent.getExtras();
		if (savedInstanceState != null) {
			productId = savedInstanceState.getString("product_id");
		} else if (arguments != null && arguments.containsKey("product_id")) {
			productId = arguments.getString("product_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("product_id", productId);
	}

	/**
	 * 加入购物车
	 * 
	 */
	private void addToCart(String productId, View sender) {
		// When not logged in, this only opens Login; nothing is sent or queued for after login.
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String sid = UserSession.getSid();
				String gardenId = ShequApplication.getInstance().getGardenId();
				// Sends the quantity field, which starts at 1 and changes only through the confirm
				// button of the quantity dialog.
				AddShoppingCartRequest request = new AddShoppingCartRequest(sid, gardenId, productId, quantity);
				new ApiResponseHandler(request, new ProductInfoErrorCallback(this));
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * 刷新数据
	 */
	final void loadData(String unavailableMsg) {
		// The order of checks sets the priority: a request in flight, then a stored product, then
		// no network, then the given message, then the generic error. For example, offline with no
		// product shows the network-unavailable resource.
		if (loading) {
			showLoadingLayout();
		} else if (product != null) {
			showContentLayout();
			showProduct();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorResource(R.string.errcode_network_unavailable);
		} else if (!TextUtils.isEmpty(unavailableMsg)) {
			showErrorText(unavailableMsg);
		} else {
			showErrorLayout();
		}
	}

	/**
	 * The adapter is created once and reused, but is reattached to the pager and refreshed on
	 * every call. With no images, only the default image shows. With one image, that image loads
	 * into the default image view. With two or more, dots sized to the adapter's real count start
	 * at index 0 and follow the page listener.
	 */
	private void showImages() {
		if (adapter == null) {
			adapter = new ProductImagePagerAdapter(this);
		}

		imagePager.setAdapter(adapter);
		adapter.refresh();

		Log.i("debug", product.getImages() + "");
		if (CollectionUtil.isEmpty(product.getImages())) {
			dotView.setVisibility(View.GONE);
			defaultImage.setVisibility(View.VISIBLE);
		} else if (product.getImages().size() == 1) {
			dotView.setVisibility(View.GONE);
			defaultImage.setVisibility(View.VISIBLE);
			// The first image's path is resolved through UrlUtils and decoded at the screen-width
			// square.
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(((Image) product.getImages().get(0)).getPath()), new ImageViewAware(defaultImage), displayOptions,
					new ImageSize(screenWidth, screenWidth), null, null);
		} else {
			dotView.setTotal(adapter.getRealCount());
			dotView.setIndex(0);
			imagePager.setOnPageChangeListener(pageChangeListener);
			dotView.setVisibility(View.VISIBLE);
			defaultImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新数据
	 */
	final void requestData() {
		// A refresh while a request is in flight only closes the pull indicator, so at most one
		// detail request is outstanding.
		if (loading) {
			hideRefresh();
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			ProductDetailRequest request = new ProductDetailRequest(productId);
			new ApiResponseHandler(request, new ProductInfoLoadCallback(this));
			// Set before sending so that the loadData call below shows the loading layout.
			loading = true;
			ApiClient.send(request);
		} else {
			hideRefresh();
			showToast(R.string.errcode_network_unavailable);
		}
		// Runs on both branches. After a send it shows loading; offline with no product it shows
		// the network error; offline with a product it redraws that product.
		loadData(getString(R.string.errcode_network_unavailable));
	}

	/**
	 * 显示购买数量选择
	 */
	private void showSpecPicker() {
		// The dialog and wheel are built on first use and reused; wheel index i holds the text of
		// i+1, giving "1" to "99".
		if (specPicker == null) {
			specPicker = new ProductNumDialog(this, this);
			specPicker.createDialog();
			wheelView = specPicker.getWheelView();
			wheelView.setOffset(1);
			String[] data = new String[99];
			for (int i = 0; i < 99; i++) {
				data[i] = String.valueOf(i + 1);
			}
			List<String> list = Arrays.asList(data);
			wheelView.setItems(list);
		}
		// Preselects the current quantity: a quantity of 3 selects index 2, whose item is "3".
		wheelView.setSeletion(quantity - 1);
		specPicker.show();
	}

	private void hideRefresh() {
		scrollView.onRefreshComplete();// 隐藏刷新视图
	}

	@Override
	public void onRefresh(RefreshView refreshView) {
		// Closes the indicator before requesting; requestData closes it again on its in-flight and
		// offline paths.
		hideRefresh();
		requestData();
	}

	/**
	 * 商品详情
	 */
	public void showProduct() {
		// Needs product to be non-null; loadData calls it only in that case.
		showImages();
		productName.setText(product.getProductName());
		originalPrice.setPrice(product.getOriginalPrice());
		price.setPrice(product.getPrivilegePrice());
		shopName.setText(product.getMerchantName());
		content.setText(product.getIntroduce());
		carNum.setText(String.valueOf(ShoppingCart.getCount()));
		productNum.setText(String.valueOf(quantity));
		// Status 0 is the only value that wires add_to_car. Any other status shows the status
		// label and removes the listener, so taps do nothing.
		if (product.getStatus() == 0) {
			status.setVisibility(View.GONE);
			findViewById(R.id.add_to_car).setOnClickListener(this);
		} else {
			status.setVisibility(View.VISIBLE);
			findViewById(R.id.add_to_car).setOnClickListener(null);
		}

		// An original price of exactly 0 hides the original-price view.
		if (product.getOriginalPrice() == 0) {
			originalPrice.setVisibility(View.GONE);
		} else {
			originalPrice.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_back:
			finish();
			break;
		case R.id.confirm:
			// wheelView exists only after showSpecPicker has run; its items are all numeric
			// strings from 1 to 99, so parseInt accepts them.
			quantity = Integer.parseInt(wheelView.getSeletedItem());
			productNum.setText(String.valueOf(quantity));
			break;
		case R.id.rlt_shopping_car:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(this, ShoppingCarActivity.class));
			} else {
				// Sends the user through Login with the cart screen as the target.
				Login.openWithTarget(this, ShoppingCarActivity.class);
			}
			break;
		case R.id.tv_product_num:
			showSpecPicker();
			break;
		case R.id.add_to_car:
			// add_to_car only has a listener while product has status 0, so product is set here.
			addToCart(product.getId(), v);
			break;
		default:
			break;
		}
	}

}
