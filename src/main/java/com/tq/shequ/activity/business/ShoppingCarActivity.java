/*
 * Shows the shopping cart for the current garden as a pull-to-refresh list of cart items. It
 * starts from the cart held in ShoppingCart and reloads from the server when the garden changes or
 * the data has expired. Quantity edits and deletions go out as requests handled by
 * ShoppingCarUpdateCallback and ShoppingCarSyncCallback. All three send methods return early while
 * requestPending is set, so only one of their requests is in flight at a time. refreshSummary
 * recomputes the selected total, per-shop check flags and bottom bar after any change; checkout
 * passes the selected valid items and their shops to PreOrderActivity.
 */
package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.DelShoppingCartRequest;
import com.tq.shequ.api.EditShoppingCartRequest;
import com.tq.shequ.api.ShoppingCartListRequest;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.shequ.view.PriceView;
import com.tq.shequ.view.ProductNumDialog;
import com.tq.shequ.view.WheelView;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class ShoppingCarActivity extends BaseTitleActivity implements View.OnClickListener,OnRefreshListener2 {

    boolean editMode;
    //购物车
    ArrayList cartShops;
    /**
     * refreshSummary treats each run of consecutive items with the same merchant value as one
     * shop. A shop whose items are split into several runs ends up with the flags of its last run.
     */
    ArrayList<CartItem> cartItems;

    /**
     * 0 means never loaded. In that case updateEmptyView shows the network message and the
     * last-updated label is cleared.
     */
    long lastUpdateTime;
    private boolean firstLoad;
    /**
     * Set just before each send and checked first in loadCart, updateQuantity and deleteItems.
     * reloadForUser clears it when the garden changes.
     */
    boolean requestPending;
    /**
     * Garden the cart data belongs to; it is sent with every cart request and given to the load
     * callback.
     */
    String cartGardenId;

    private View bottomBar;
    private Button editButton;

    private PriceView totalPriceView;
    /**
     * Sum of the selected valid items from the last refreshSummary; checkout stops with a message
     * when it is 0 or less.
     */
    private double totalAmount;
    private CheckBox checkAllBox;
    private Button clearInvalidButton;

    private TextView startShoppingButton;
    private TextView errorText;
    private View emptyView;
    RefreshableListView listView;
    private ShoppingCarAdapter adapter;

    DisplayImageOptions imageOptions;
    private ProductNumDialog quantityDialog;
    private WheelView quantityWheel;

    /**
     * Linear search by merchant id that returns -1 when no shop matches.
     */
    private int indexOfShop(ArrayList shops, String shopId) {
        for (int i = 0; i < shops.size(); i++) {
            Merchant shop = (Merchant)shops.get(i);
            if (shop.getMerchantId().equals(shopId))
                return i;
        }
        return -1;
    }

    /**
     * Creates the dialog once and reuses it. The wheel carries the item position as a tag for the
     * confirm handler, and the wheel index is quantity minus one, so quantity 3 selects index 2.
     */
    void showQuantityDialog(int position) {
        if (quantityDialog == null) {
            quantityDialog = new ProductNumDialog(this, this, 99, 2);
            quantityWheel = quantityDialog.getWheelView();
        }
        quantityWheel.setTag(R.id.position, position);
        quantityWheel.setSeletion(cartItems.get(position).getQuantity() - 1);
        quantityDialog.show();
    }

    /**
     * The new quantity is applied locally before the request is sent, and the position and old
     * quantity are handed to the update callback. The total is recomputed only when the item is
     * selected, because only then does it count toward the sum.
     */
    private void updateQuantity(int position, int quantity) {
        if(requestPending) return;
        // When offline nothing changes locally, and the list's refresh indicator is closed.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.errcode_network_unavailable);
            listView.onRefreshComplete();
            return;
        }

        CartItem cartItem = cartItems.get(position);
        int oldQuantity = cartItem.getQuantity();
        cartItem.setQuantity(quantity);
        if (cartItem.isSelected()) {
            refreshSummary();
        }
        EditShoppingCartRequest request = new EditShoppingCartRequest(UserSession.getSid(), cartItem.getId(), quantity, cartGardenId);
        new ApiResponseHandler(request, new ShoppingCarUpdateCallback(this, position, oldQuantity));
        requestPending = true;
        ApiClient.send(request);
    }

    /**
     * Sends a single delete request for all the given ids, with the sync callback taking the
     * reply; nothing is sent while another request is pending or the device is offline.
     */
    void deleteItems(String[] ids) {
        if(requestPending) return;
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.errcode_network_unavailable);
            listView.onRefreshComplete();
            return;
        }

        DelShoppingCartRequest request = new DelShoppingCartRequest(UserSession.getSid(), ids, cartGardenId);
        new ApiResponseHandler(request, new ShoppingCarSyncCallback(this));
        requestPending = true;
        ApiClient.send(request);
    }

    //创建-清除失效商品按钮
    private View createPopupMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_clear, null);
        clearInvalidButton = (Button)view.findViewById(R.id.clear_inval);
        clearInvalidButton.setOnClickListener(this);
        return view;
    }
    /**
     * 根据购物车状态更新空视图
     * */
    void updateEmptyView(String errorInfo) {
        String emptyDescription = null;
        boolean enableAction = false;
        // A message appears only when the cart has no items. Offline gives the network message.
        // While a request is pending there is no message, so the empty view is removed. A cart
        // that was never loaded also gives the network message. Otherwise the message is the given
        // error text, or, when that is empty, the empty-cart text together with the start-shopping
        // button.
        if (CollectionUtil.isEmpty(cartItems)) {
            //列表数据为空, 显示"网络不可用"场景
            if (!NetworkUtils.isNetworkAvailable(this)) {
                emptyDescription = getString(R.string.errcode_network_unavailable);
            } else if (!requestPending) {
                if (lastUpdateTime <= 0) {
                    emptyDescription = getString(R.string.errcode_network_unavailable);
                } else if (!TextUtils.isEmpty(errorInfo)) {
                    emptyDescription = errorInfo;
                } else {
                    emptyDescription = getString(R.string.business_empty_shopppingcar);
                    enableAction = true;//购物车为空时才显示"去购物"按钮
                }
            }
        }

        // The empty layout is inflated the first time it is needed and afterwards only has its
        // text and button updated.
        if (TextUtils.isEmpty(emptyDescription)) {
            listView.setEmptyView(null);
        } else if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.error_layout_shoppingcar, null);
            errorText = (TextView) emptyView.findViewById(R.id.error_text);
            startShoppingButton = (TextView) emptyView.findViewById(R.id.start_shopping);
            startShoppingButton.setOnClickListener(this);
            errorText.setText(emptyDescription);
            startShoppingButton.setVisibility(enableAction ? View.VISIBLE : View.INVISIBLE);
            listView.setEmptyView(emptyView);
        } else {
            errorText.setText(emptyDescription);
            startShoppingButton.setVisibility(enableAction ? View.VISIBLE : View.INVISIBLE);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Does nothing before listView exists; otherwise shows the formatted last refresh time, or
     * clears the label when the cart was never loaded.
     */
    final void updateLastUpdatedLabel() {
        if (listView != null) {
            if (lastUpdateTime > 0) {
                listView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, lastUpdateTime));
            } else {
                //处理刷新标签
                listView.setLastUpdatedLabel(null);
            }
        }
    }

    /**
     * cartGardenId holds the garden id the cart data belongs to. getGardenId() must not return null,
     * because equals is called on it.
     */
    private void reloadForUser() {
        // A garden switch drops the held cart, clears the pending flag and sets firstLoad, so the
        // check below treats the cart as a first load with a zero update time.
        String gardenId = ShequApplication.getInstance().getGardenId();
        if (!gardenId.equals(cartGardenId)) {
            cartGardenId = gardenId;
            lastUpdateTime = 0;
            //持有的之前小区的数据置空
            cartShops = null;
            cartItems = null;
            // Clearing the flag lets a new load start right away. Each load callback holds the
            // garden id it was sent with.
            requestPending = false;
            firstLoad = true;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
        //首次加载且没有正在进行的网络请求
        if(firstLoad && !requestPending) {
            //判断更新时间是否过期
            if (TimeoutChecker.isTimeExpired(lastUpdateTime)) {
                // The indicator is shown before loadCart, which closes it again if there is no
                // network.
                listView.setRefreshing();
                loadCart();
            }
        }
        // firstLoad is cleared after this single check, so later resumes in the same garden do not
        // reload here, though a pull-down still can.
        firstLoad = false;
        // The empty view, label and summary are redrawn on every call, whether or not a load
        // started.
        updateEmptyView(null);
        updateLastUpdatedLabel();
        refreshSummary();
    }

    /**
     * Requests the cart for cartGardenId. The callback receives that id as it stands at send time.
     */
    final void loadCart() {
        if(requestPending) return;
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.errcode_network_unavailable);
            listView.onRefreshComplete();
            return;
        }

        ShoppingCartListRequest request = new ShoppingCartListRequest(UserSession.getSid(), cartGardenId);
        new ApiResponseHandler(request, new ShoppingCarLoadCallback(this, cartGardenId));
        requestPending = true;
        ApiClient.send(request);
    }

    private BroadcastReceiver cartChangeReceiver = new ShoppingCarChangeReceiver(this);

    private BroadcastReceiver cartOverdueReceiver = new ShoppingCarOverdueReceiver(this);

    /**
     * Returns null when no shop matches. refreshSummary uses the result without a check, so every
     * item's merchant value must match a shop in cartShops.
     */
    final Merchant findShopById(String shopId) {
        for (int i = 0; i < cartShops.size(); i++) {
            Merchant item = (Merchant)cartShops.get(i);
            if (item.getMerchantId().equals(shopId))
                return (Merchant)cartShops.get(i);
        }
        return null;
    }

    private void updateEditButtonText() {
        if(editMode)
            editButton.setText(R.string.finish);
        else
            editButton.setText(R.string.edit);
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView) {
        loadCart();
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshView) {

    }

    /**
     * Only items that are selected and have status 0 are passed on. Each item's shop is added
     * once, found by matching getMerchantName against the shop ids, and that value must be present
     * in cartShops.
     */
    private void checkout(){
        if(totalAmount <= 0){
            showToast(R.string.product_no_choose);
            return;
        }
        //选中商品所属的商家列表和选中的有效商品列表
        ArrayList shops = new ArrayList();
        ArrayList items = new ArrayList<>();
        for (int i = 0, count = cartItems.size(); i < count; i++) {
            CartItem cartItem = cartItems.get(i);
            if (!cartItem.isSelected() || cartItem.getStatus() != 0){
                continue;
            }
            items.add(cartItem);
            if (indexOfShop(shops, cartItem.getMerchantName()) < 0){
                int shopIndex = indexOfShop(cartShops, cartItem.getMerchantName());
                shops.add(cartShops.get(shopIndex));
            }
        }
        PreOrderActivity.start(this, shops, items);
    }

    /**
     * Walks the items once. When the merchant value changes, the finished shop receives its
     * all-selected and has-valid flags and counting restarts. Only status 0 items count. For
     * example, selected items at 12.5 x 2 and 3 x 1 give 28.0, and any unselected valid item
     * clears checkAll.
     */
    final void refreshSummary() {
        if (!CollectionUtil.isEmpty(cartItems)) {
            bottomBar.setVisibility(View.VISIBLE);
            //有效商品是否全选
            boolean checkAll = true;
            boolean hasInvalids = false;
            boolean hasValids = false;
            double totalPrice = 0;
            Merchant shop = findShopById(cartItems.get(0).getMerchantName());
            //当前商家的有效商品是否全选、是否有有效商品
            boolean shopCheckAll = true;
            boolean shopHasValids = false;
            for (int i = 0, count = cartItems.size(); i < count; i++) {
                CartItem cartItem = cartItems.get(i);
                if (!shop.getMerchantId().equals(cartItem.getMerchantName())) {
                    shop.setSelected(shopCheckAll);
                    shop.setHasValidItems(shopHasValids);
                    shop = findShopById(cartItem.getMerchantName());
                    shopCheckAll = true;
                    shopHasValids = false;
                }
                if (cartItem.getStatus() == 0) {
                    shopHasValids = true;
                    hasValids = true;
                    if (cartItem.isSelected()) {
                        totalPrice += cartItem.getPrivilegePrice() * cartItem.getQuantity();
                    } else {
                        shopCheckAll = false;
                        checkAll = false;
                    }
                } else {
                    hasInvalids = true;
                }
            }
            // The loop closes a shop only when the merchant value changes, so the last shop is
            // closed here.
            shop.setSelected(shopCheckAll);
            shop.setHasValidItems(shopHasValids);
            totalAmount = totalPrice;
            totalPriceView.setPrice(totalAmount);
            checkAllBox.setChecked(checkAll);
            //没有失效商品,不展示“清除失效商品”按钮
            clearInvalidButton.setVisibility(hasInvalids ? View.VISIBLE : View.GONE);
            if (hasValids) {
                editButton.setVisibility(View.VISIBLE);
                checkAllBox.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
                checkAllBox.setVisibility(View.INVISIBLE);
            }

            adapter.notifyDataSetChanged();
        } else {
            bottomBar.setVisibility(View.GONE);
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets every item, valid or not, to the box's new state. refreshSummary then sets the box
     * again from the valid items alone.
     */
    private void toggleCheckAll() {
        boolean isChecked = checkAllBox.isChecked();

        for(int i = 0, count = cartItems.size(); i < count; i++) {
            CartItem cartItem = cartItems.get(i);
            cartItem.setSelected(isChecked);
        }

        refreshSummary();
    }

    /**
     * Collects the ids of every item whose status is not 0 and deletes them in one request; when
     * there are none, nothing is sent.
     */
    private void clearInvalidItems(){
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0, count = cartItems.size(); i < count; i++) {
            CartItem item = cartItems.get(i);
            if (item.getStatus() != 0) {
                ids.add(item.getId());
            }
        }
        if (!CollectionUtil.isEmpty(ids)) {
            String[] strArray = new String[ids.size()];
            ids.toArray(strArray);
            deleteItems(strArray);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right:
                finish();
                break;
            case R.id.action_left://编辑按钮
                editMode = !editMode;
                updateEditButtonText();
                adapter.notifyDataSetChanged();
                break;
            case R.id.check_all:
                toggleCheckAll();
                break;
            case R.id.settlement:
                checkout();
                break;
            case R.id.start_shopping:
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing BusinessActivity in the task and
                // finishes the screens above it.
                Intent intent = new Intent(this, BusinessActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.confirm://数量编辑确定按钮，更改商品的数量
                // The wheel's selected text is parsed as the new quantity, and the item position
                // comes from the tag set in showQuantityDialog.
                int num = Integer.parseInt(quantityWheel.getSeletedItem());
                int position = (Integer) quantityWheel.getTag(R.id.position);
                updateQuantity(position, num);
                break;
            case R.id.clear_inval:
                //清除失效商品
                clearInvalidItems();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        setTitle(R.string.business_shopping_car);
        //购物车对应的广播
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(cartChangeReceiver, new IntentFilter("tianque.intent.action.shoppingCarChange"));
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(cartOverdueReceiver, new IntentFilter("tianque.intent.action.shoppingCarOverdue"));

        imageOptions = ShequApplication.getInstance().getSquareOptions();

        // Starts from the cart held in ShoppingCart, so the screen has content before any request;
        // onResume later decides whether to reload.
        lastUpdateTime = ShoppingCart.getLastRefresh();
        cartGardenId = ShoppingCart.getGardenId();
        //商家列表
        cartShops = ShoppingCart.getShops();
        //商品列表
        cartItems = ShoppingCart.getProducts();
        //选中状态全部置为 false
        for (int i = 0,size = cartItems.size(); i < size; i++) {
            CartItem item = cartItems.get(i);
            item.setSelected(false);
        }

        //是不是首次加载购物车数据
        firstLoad = (savedInstanceState == null);

        //底部初始化
        editButton = (Button) findViewById(R.id.action_left);
        checkAllBox = (CheckBox) findViewById(R.id.check_all);
        totalPriceView = (PriceView) findViewById(R.id.business_total);
        bottomBar = findViewById(R.id.bottom);

        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        ListView contentList = listView.getRefreshableView();

        //只允许下拉刷新
        listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(this);
        listView.setShowIndicator(false);
        adapter = new ShoppingCarAdapter(this);
        // The footer has to be created before refreshSummary runs, because that method sets the
        // visibility of the clear-invalid button inside it.
        contentList.addFooterView(createPopupMenu());
        contentList.setAdapter(adapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        updateEmptyView(null);
        updateLastUpdatedLabel();

        editButton.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        findViewById(R.id.action_right).setOnClickListener(this);
        findViewById(R.id.settlement).setOnClickListener(this);
        updateEditButtonText();
        // Runs last because it touches the bar, total, check box and edit button, all of which are
        // bound above.
        refreshSummary();
    }
    //销毁的时候取消广播
    @Override
    public void onDestroy() {
        // The receivers are registered in onCreate, and each screen instance unregisters its own
        // pair here.
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(cartChangeReceiver);
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(cartOverdueReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("ShoppingCarActivity");
        PageTracker.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("ShoppingCarActivity");
        PageTracker.onResume(this);
        // An indicator left showing from before the pause is closed unless a request is still
        // outstanding.
        if (!requestPending) {
            listView.onRefreshComplete();
        }
        // Runs on every resume, so a garden change made on another screen is picked up on return.
        reloadForUser();
    }
}
