/*
 * Shows the user's orders in two tabs, unfinished and all, each a pull-to-refresh list with its
 * own items, adapter, refresh time, paging state and loading flag. Both lists start from prefs
 * caches in UserSession, and each onResume shows the selected tab, reloading it as pendingLoadType
 * asks: 1 after a fresh create, 2 after onNewIntent, 0 after a restore. loadAll and loadUnfinished
 * send a 20-item page request whose callback replaces or appends items, saves the cache and resets
 * the footer. The load-more listeners request the page after the last item's id while the paging
 * state is 3.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.MaintenOrderListRequest;
import com.tq.shequ.model.RepairOrder;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class MyMaintenActivity extends BaseTitleActivity implements View.OnClickListener,
        OnRefreshListener2 {

    RefreshableListView unfinishedListView;
    private TextView unfinishedErrorText;
    private View unfinishedErrorView;
    private View unfinishedLoadingView;
    MaintenListAdapter unfinishedAdapter;
    /**
     * Filled from the cache in onCreate; UnfinishedLoadCallback creates it if it is still null
     * when a page arrives.
     */
    ArrayList unfinishedMaintenList;
    long unfinishedUpdateTime;
    /**
     * Paging state from the cache mode and from UnfinishedLoadCallback; 3 lets
     * UnfinishedLoadMoreListener ask for the next page, 1 stops it.
     */
    int unfinishedState;
    
    RefreshableListView allListView;
    private TextView allErrorText;
    private View allErrorView;
    private View allLoadingView;
    MaintenListAdapter allAdapter;
    ArrayList allMaintenList;
    long allUpdateTime;
    int allState;
    
    /**
     * Built in onCreate: fade-in display, a placeholder for loading and failure, memory and disc
     * caching, and RGB_565 bitmaps.
     */
    DisplayImageOptions imageOptions;
    
    /**
     * Set when a list request is sent and cleared by its callback; it blocks a second load of the
     * same list from showAll, showUnfinished and the load-more listeners, and hides the no-data
     * text while a load runs.
     */
    boolean unfinishedLoading = false;
    boolean allLoading = false;

    /**
     * Id of the selected tab's button, saved across recreation under current_id.
     */
    private int currentTabId;
    // 0: no load, 1: reload when the cached data is stale, 2: always reload
    private int pendingLoadType;
    private RadioGroup tabGroup;
    
    /**
     * Any id other than the all tab shows the unfinished list, and 0 falls back to the unfinished
     * tab.
     */
    public static void start(Activity activity, int currentId) {
        Intent intent = new Intent(activity, MyMaintenActivity.class);
        intent.putExtra("current_id", currentId);
        activity.startActivity(intent);
    }

    /**
     * Saved state wins over the intent extra. When neither holds a value, currentTabId keeps what
     * it had, so onNewIntent without the extra stays on the shown tab; a resulting 0 maps to the
     * unfinished tab.
     */
    private void readArguments(Intent intent, Bundle savedInstanceState) {
        Bundle extras = (intent == null) ? null : intent.getExtras();
        if (savedInstanceState != null) {
            currentTabId = savedInstanceState.getInt("current_id");
        } else if (extras != null && extras.containsKey("current_id")) {
            currentTabId = extras.getInt("current_id");
        }
        if (currentTabId == 0) {
            currentTabId = R.id.my_mainten_unfinish;
        }
    }

    /**
     * Called before a first-page reload from showAll or showUnfinished: restores pull-down mode,
     * calls setRefreshing so the list shows a refresh in progress, and hides the load-more footer.
     */
    private void finishRefresh(boolean all) {
        if (all) {
            allListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            allListView.setRefreshing();
            allLoadingView.setVisibility(View.GONE);
        } else {
            unfinishedListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            unfinishedListView.setRefreshing();
            unfinishedLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Used before a next-page load: pull-to-refresh is disabled, the footer spinner shown and the
     * last loaded item selected; finishLoadMore undoes the mode and footer. The index size - 1
     * assumes the list holds at least one item.
     */
    void scrollToLast(boolean all) {
        if (all) {
            allListView.setMode(RefreshMode.DISABLED);
            allLoadingView.setVisibility(View.VISIBLE);
            allListView.getRefreshableView().setSelection(allMaintenList.size() - 1);
        } else {
            unfinishedListView.setMode(RefreshMode.DISABLED);
            unfinishedLoadingView.setVisibility(View.VISIBLE);
            unfinishedListView.getRefreshableView().setSelection(unfinishedMaintenList.size() - 1);
        }
    }

    /**
     * Checks the button of currentTabId in the radio group and shows that tab with
     * pendingLoadType; runs on every onResume.
     */
    private void createPopupMenu() {
        tabGroup.check(currentTabId);
        if (currentTabId == R.id.my_mainten_all) { 
            showAll(pendingLoadType);
        } else {
            showUnfinished(pendingLoadType);
        }
    }

    /**
     * Restores pull-down mode, ends any refresh animation and hides the footer; each list callback
     * calls it after a reply, and the load methods call it when offline.
     */
    void finishLoadMore(boolean all) {
        if (all) {
            allListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            allListView.onRefreshComplete();
            allLoadingView.setVisibility(View.GONE);
        } else {
            unfinishedListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            unfinishedListView.onRefreshComplete();
            unfinishedLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The load_more footer is added before setAdapter, as older ListView versions require; its
     * loading_layout child is the spinner that scrollToLast and finishLoadMore toggle.
     * PauseOnScrollListener pauses image loading only during a fling.
     */
    private void initUnfinishedList() {
        unfinishedListView = (RefreshableListView) findViewById(R.id.pull_refresh_list1);
        unfinishedListView.setShowIndicator(false);
        unfinishedListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);

        ListView realListView = unfinishedListView.getRefreshableView();
        View footerView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        unfinishedLoadingView = footerView.findViewById(R.id.loading_layout);
        unfinishedLoadingView.setVisibility(View.GONE);
        realListView.addFooterView(footerView);

        unfinishedAdapter = new MaintenListAdapter(this, R.id.my_mainten_unfinish);
        realListView.setAdapter(unfinishedAdapter);
        unfinishedListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        unfinishedListView.setOnRefreshListener(this);
        unfinishedListView.setOnLastItemVisibleListener(new UnfinishedLoadMoreListener(this));
    }

    void loadAll(boolean extend) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A next page sends the id of the last loaded order as lastId, a first page sends
            // null. Example: with 20 orders loaded, extend asks for orders after the one at index
            // 19.
            String lastId = extend ? ((RepairOrder) allMaintenList.get(allMaintenList.size() - 1)).getId() : null;
            // The sid is captured now so AllLoadCallback can drop a reply that arrives after the
            // user changes.
            String sid = UserSession.getSid();
            MaintenOrderListRequest request = new MaintenOrderListRequest(sid, 2,
                    20, lastId);
            new ApiResponseHandler(request, new AllLoadCallback(this, sid, extend));
            // allLoading is raised before the request goes out and stays up until AllLoadCallback
            // runs.
            allLoading = true;
            ApiClient.send(request);
        } else {
            // Offline, nothing is sent and allLoading is left as it was; finishLoadMore undoes the
            // footer and mode set by scrollToLast or finishRefresh.
            showToast(R.string.errcode_network_unavailable);
            finishLoadMore(true);
        }
    }

    /**
     * Same wiring as initUnfinishedList for the all list, with AllLoadMoreListener for paging.
     */
    private void initAllList() {
        allListView = (RefreshableListView) findViewById(R.id.pull_refresh_list2);
        allListView.setShowIndicator(false);
        allListView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);

        ListView realListView = allListView.getRefreshableView();
        View footerView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        allLoadingView = footerView.findViewById(R.id.loading_layout);
        allLoadingView.setVisibility(View.GONE);
        realListView.addFooterView(footerView);
        allAdapter = new MaintenListAdapter(this, R.id.my_mainten_all);
        realListView.setAdapter(allAdapter);
        allListView.setOnRefreshListener(this);
        allListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        allListView.setOnLastItemVisibleListener(new AllLoadMoreListener(this));
    }

    /**
     * loadType takes the pendingLoadType values. It reloads on 2, or on 1 when allUpdateTime has
     * expired, and never while a load is in flight.
     */
    private void showAll(int loadType) {
        currentTabId = R.id.my_mainten_all;
        allListView.setVisibility(View.VISIBLE);
        unfinishedListView.setVisibility(View.GONE);
        boolean needLoad = ((loadType == 2) || (loadType == 1 && TimeoutChecker
                .isTimeExpired(allUpdateTime)));
        if (needLoad && !allLoading) {
            finishRefresh(true);
            loadAll(false);
        }
        // These run even without a load, so a tab switch shows the cached items, empty text and
        // time at once.
        updateAllEmptyView();
        updateAllTime();
        allAdapter.notifyDataSetChanged();
        // Cleared so later onResume calls reload only if onCreate or onNewIntent set it again.
        pendingLoadType = 0;
    }

    /**
     * Mirrors loadAll for the unfinished list, passing 1 instead of 2 as the second request
     * argument and using UnfinishedLoadCallback.
     */
    void loadUnfinished(boolean extend) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String lastId = extend ? ((RepairOrder) unfinishedMaintenList.get(unfinishedMaintenList.size() - 1)).getId() : null;
            String sid = UserSession.getSid();
            MaintenOrderListRequest request = new MaintenOrderListRequest(sid,
                    1, 20, lastId);
            new ApiResponseHandler(request, new UnfinishedLoadCallback(this, sid, extend));
            unfinishedLoading = true;
            ApiClient.send(request);
        } else {
            showToast(R.string.errcode_network_unavailable);
            finishLoadMore(false);
        }
    }

    /**
     * Mirrors showAll for the unfinished list, with the same loadType rules against
     * unfinishedUpdateTime and unfinishedLoading.
     */
    private void showUnfinished(int loadType) {
        currentTabId = R.id.my_mainten_unfinish;
        allListView.setVisibility(View.GONE);
        unfinishedListView.setVisibility(View.VISIBLE);
        boolean needLoad = ((loadType == 2) || (loadType == 1 && TimeoutChecker
                .isTimeExpired(unfinishedUpdateTime)));
        if (needLoad && !unfinishedLoading) {
            finishRefresh(false);
            loadUnfinished(false);
        }
        updateUnfinishedEmptyView();
        updateUnfinishedTime();
        unfinishedAdapter.notifyDataSetChanged();
        pendingLoadType = 0;
    }

    /**
     * Offline with no items shows the network error; online, empty and idle shows no_mainten;
     * otherwise there is no text and the empty view is removed, so an empty list that is loading
     * stays blank. The error layout is inflated once and reused.
     */
    final void updateUnfinishedEmptyView() {
        if (unfinishedListView != null) {
            String emptyText = null;
            if (!NetworkUtils.isNetworkAvailable(this)
                    && CollectionUtil.isEmpty(unfinishedMaintenList)) {
                emptyText = this.getString(R.string.errcode_network_unavailable);
            } else if (CollectionUtil.isEmpty(unfinishedMaintenList)
                    && !unfinishedLoading) {
                emptyText = this.getString(R.string.no_mainten);
            }
            
            if (TextUtils.isEmpty(emptyText)) {
                unfinishedListView.setEmptyView(null);
            } else if (unfinishedErrorView == null) {
                unfinishedErrorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);

                unfinishedErrorText = (TextView) unfinishedErrorView.findViewById(R.id.error_text);
                unfinishedErrorText.setText(emptyText);
                unfinishedListView.setEmptyView(unfinishedErrorView);
            } else {
                unfinishedErrorText.setText(emptyText);
                unfinishedListView.setEmptyView(unfinishedErrorView);
            }
        }
    }

    /**
     * A refresh time of 0 or less clears the last-updated label instead of formatting it.
     */
    final void updateUnfinishedTime() {
        if (unfinishedListView != null) {
            if (unfinishedUpdateTime > 0) {
                unfinishedListView.setLastUpdatedLabel(
                        DateFormatUtil.formatLastRefresh(this, unfinishedUpdateTime));
            } else {
                unfinishedListView.setLastUpdatedLabel(null);
            }
        }
    }

    /**
     * Same rules as updateUnfinishedEmptyView, but the idle empty text is no_data.
     */
    final void updateAllEmptyView() {
        if (allListView != null) {
            String emptyText = null;
            if (!NetworkUtils.isNetworkAvailable(this)
                    && CollectionUtil.isEmpty(allMaintenList)) {
                emptyText = this.getString(R.string.errcode_network_unavailable);
            } else if (CollectionUtil.isEmpty(allMaintenList)
                    && !allLoading) {
                emptyText = this.getString(R.string.no_data);
            }
            
            if (TextUtils.isEmpty(emptyText)) {
                allListView.setEmptyView(null);
            } else if (allErrorView == null) {
                allErrorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);

                allErrorText = (TextView) allErrorView.findViewById(R.id.error_text);
                allErrorText.setText(emptyText);
                allListView.setEmptyView(allErrorView);
            } else {
                allErrorText.setText(emptyText);
                allListView.setEmptyView(allErrorView);
            }
        }
    }

    final void updateAllTime() {
        if (allListView != null) {
            if (allUpdateTime > 0) {
                allListView.setLastUpdatedLabel(
                        DateFormatUtil.formatLastRefresh(this, allUpdateTime));
            } else {
                allListView.setLastUpdatedLabel(null);
            }
        }
    }
    
    /**
     * Both lists share this listener, so the view is matched by identity; any view other than the
     * unfinished list reloads the all list from its first page.
     */
    @Override
    public void onPullDownToRefresh(RefreshView refreshView) {
        if (refreshView == unfinishedListView) {
            loadUnfinished(false);
        } else {
            loadAll(false);
        }
    }

    /**
     * Left empty because both lists only allow pull-down; further pages come from the last-item
     * listeners.
     */
    @Override
    public void onPullUpToRefresh(RefreshView refreshView) {
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab already shown does nothing; switching passes 1, so the other list
        // reloads only if its refresh time has expired.
        switch (v.getId()) {
            case R.id.my_mainten_unfinish:
                if (currentTabId != R.id.my_mainten_unfinish) {
                    showUnfinished(1);
                }
                break;
            case R.id.my_mainten_all:
                if (currentTabId != R.id.my_mainten_all) {
                    showAll(1);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mainten);
        super.setTitle(R.string.my_mainten);
        readArguments(getIntent(), savedInstanceState);
        
        // Both lists, their refresh times and paging states come from the caches before the views
        // are built, so the first onResume can show them at once.
        PrefsListCache cache = UserSession.getMaintenUnfinishData();
        unfinishedMaintenList = cache.getItems();
        unfinishedUpdateTime = cache.getLastRefresh();
        unfinishedState = cache.getMode();
        cache = UserSession.getMaintenAllData();
        allMaintenList = cache.getItems();
        allUpdateTime = cache.getLastRefresh();
        allState = cache.getMode();
        
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(400))
                .showImageOnLoading(R.drawable.default_image_mainten)
                .showImageOnFail(R.drawable.default_image_mainten).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        findViewById(R.id.my_mainten_unfinish).setOnClickListener(this);
        findViewById(R.id.my_mainten_all).setOnClickListener(this);
        initUnfinishedList();
        initAllList();
        // A fresh start asks onResume for a reload only if the data is stale, and a restore asks
        // for none; the tab itself is shown in onResume, not here.
        pendingLoadType = (savedInstanceState == null) ? 1 : 0;
     }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forces a reload of the selected tab on the next onResume; readArguments with null state
        // takes the tab from the new intent.
        pendingLoadType = 2;
        readArguments(intent, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MyMaintenActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("MyMaintenActivity");
        PageTracker.onResume(this);
        // Ends a leftover refresh animation on each list with no request in flight, before the
        // chosen tab is shown.
        if (!unfinishedLoading) {
            unfinishedListView.onRefreshComplete();
        }
        if (!allLoading) {
            allListView.onRefreshComplete();
        }
        createPopupMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets readArguments restore the same tab when the activity is recreated.
        outState.putInt("current_id", currentTabId);
    }
}
