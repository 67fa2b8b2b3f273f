/*
 * Hosts two pull-to-refresh lists, one of feed notes and one of notifications, behind a pair of
 * tabs, and shows one at a time. Both lists start from the UserSession caches and then load pages
 * of 20 from the API; the load callbacks write into this fragment's package-visible fields and
 * call its mode, empty-view and label updates. pendingLoad records how strongly the next tab
 * display should reload and is applied and reset when onResume or reload calls refreshCurrentTab.
 * A local broadcast receiver is registered in onCreate and removed in onDestroy.
 */
package com.tq.shequ.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.MessageListRequest;
import com.tq.shequ.api.NoteEventListRequest;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.model.Message2;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.shequ.view.DialogBuilder;
import com.tq.ui.widget.badge.ButtonBadge;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class MessageFragment extends ToastFragment implements View.OnClickListener, OnRefreshListener2 {
    /**
     * Feed notes as CommunityNote objects; filled from the cache and by FeedLoadCallback, read by
     * FeedAdapter by position.
     */
    ArrayList feeds;
    RefreshableListView feedList;
    FeedAdapter feedAdapter;
    /**
     * Milliseconds of the last full feed refresh; zero or less hides the last-updated label.
     */
    long feedLastUpdate;
    /**
     * Notification items as Message2 objects, paged the same way as feeds.
     */
    ArrayList notifications;
    RefreshableListView notificationList;
    NotificationAdapter notificationAdapter;
    long notificationLastUpdate;
    /**
     * 1 when the last page came back short, 3 when it was full; only 3 allows pull-up paging in
     * updateFeedMode.
     */
    int feedPageState;
    int notificationPageState;

    private ButtonBadge feedBadge;
    private ButtonBadge notificationBadge;

    private View feedEmptyView;
    private TextView feedEmptyText;
    private View notificationEmptyView;
    private TextView notificationEmptyText;

    private BroadcastReceiver refreshReceiver = new NotifyRemainReceiver(this);
    /**
     * Id of the selected tab's radio button, R.id.feedback or R.id.notification, or 0 until
     * restoreState picks one.
     */
    private int currentTabId;
    private RadioGroup tabGroup;
    DisplayImageOptions imageOptions;

    /**
     * Each flag stops a second request for the same list while one is pending; the load callbacks
     * clear them.
     */
    boolean notificationLoading = false;
    boolean feedLoading = false;
    /**
     * 0 shows the tab without loading, 1 reloads only if the last refresh has expired, 2 always
     * reloads.
     */
    private int pendingLoad;

    /**
     * A saved tab wins; with none, the notification tab is chosen when notifications are waiting
     * and the feed tab otherwise. With a null bundle, as from reload, a tab already chosen is
     * kept.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            currentTabId = bundle.getInt("current_id");
        }
        if (currentTabId == 0) {
            int remain = UserSession.getNotificationRemain();
            if (remain > 0) {
                currentTabId = R.id.notification;
            } else {
                currentTabId = R.id.feedback;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        view.findViewById(R.id.action_back).setVisibility(View.GONE);
        view.findViewById(R.id.action_right).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.action_title)).setText(R.string.tab_message);

        restoreState(savedInstanceState);

        // Cached lists, times and page states are read before the adapters are created, so the
        // first draw already shows them.
        PrefsListCache feedCache = UserSession.getFeedbackData();
        feeds = feedCache.getItems();
        feedLastUpdate = feedCache.getLastRefresh();
        feedPageState = feedCache.getMode();

        PrefsListCache notificationCache = UserSession.getNotificationData();
        notifications = notificationCache.getItems();
        notificationLastUpdate = notificationCache.getLastRefresh();
        notificationPageState = notificationCache.getMode();

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        feedBadge = new ButtonBadge(getActivity(), view.findViewById(R.id.badgeview_feedback));
        // notificationBadge sits on badgeview_notification and updateBadges fills it with the
        // notification count; feedBadge sits on badgeview_feedback and gets the feedback count.
        notificationBadge = new ButtonBadge(getActivity(), view.findViewById(R.id.badgeview_notification));
        feedBadge.setBadgePosition(7);
        notificationBadge.setBadgePosition(7);

        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.notification).setOnClickListener(this);

        initFeedList(view);

        initNotificationList(view);
        updateBadges();
        return view;
    }

    private void initFeedList(View view) {
        feedList = (RefreshableListView) view.findViewById(R.id.pull_refresh_list1);
        feedList.setShowIndicator(false);
        feedList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);

        ListView listView = (ListView) feedList.getRefreshableView();
        feedAdapter = new FeedAdapter(this);
        listView.setAdapter(feedAdapter);
        // Image loading pauses only during a fling, not during a normal scroll.
        feedList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        feedList.setOnRefreshListener(this);
    }

    private void initNotificationList(View view) {
        notificationList = (RefreshableListView) view.findViewById(R.id.pull_refresh_list2);
        notificationList.setShowIndicator(false);
        notificationList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);

        ListView listView = (ListView) notificationList.getRefreshableView();
        notificationAdapter = new NotificationAdapter(this);
        listView.setAdapter(notificationAdapter);
        notificationList.setOnRefreshListener(this);
    }

    private void loadNotifications(boolean append) {
        if (notificationLoading) {
            return;
        }

        // With no network no request is made; the pull indicator is closed and the mode recomputed
        // so the list is not left refreshing.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.errcode_network_unavailable);
            notificationList.onRefreshComplete();
            updateNotificationMode();
            return;
        }

        String lastId;
        // Appending is reached only through pull-up, which updateNotificationMode enables only
        // with at least 20 items, so the last element exists.
        if (append) {
            Message2 lastMessage = (Message2) notifications.get(notifications.size() - 1);
            lastId = lastMessage.getId();
        } else {
            lastId = null;
        }

        String sid = UserSession.getSid();
        MessageListRequest request = new MessageListRequest(sid, 20, lastId);
        new ApiResponseHandler(request, new NotificationLoadCallback(this, sid, append));
        notificationLoading = true;
        ApiClient.send(request);
    }

    private void loadFeed(boolean append) {
        if (feedLoading) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.errcode_network_unavailable);
            feedList.onRefreshComplete();
            updateFeedMode();
            return;
        }

        String lastId;
        // Appending is reached only through pull-up, which updateFeedMode enables only with at
        // least 20 items, so the last note exists.
        if (append) {
            CommunityNote lastNote = (CommunityNote) feeds.get(feeds.size() - 1);
            lastId = lastNote.getNoteId();
        } else {
            lastId = null;
        }

        String sid = UserSession.getSid();
        // The page size 20 matches the short-page check in FeedLoadCallback and the size check in
        // updateFeedMode.
        NoteEventListRequest request = new NoteEventListRequest(sid, 20, lastId);
        new ApiResponseHandler(request, new FeedLoadCallback(this, sid, append));
        // Set before sending so a second pull during this request returns early; FeedLoadCallback
        // clears it on every outcome.
        feedLoading = true;
        ApiClient.send(request);
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView) {
        // Any view other than feedList is taken to be the notification list, the only other view
        // registered with this listener.
        if (refreshView == feedList) {
            loadFeed(false);
        } else {
            loadNotifications(false);
        }
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshView) {
        if (refreshView == feedList) {
            loadFeed(true);
        } else {
            loadNotifications(true);
        }
    }

    /**
     * Only records the tab; it is shown at the next refreshCurrentTab, from onResume or reload.
     */
    public void setCurrentTab(int id) {
        currentTabId = id;
    }

    private void showNotificationTab(int refresh) {
        currentTabId = R.id.notification;
        notificationList.setVisibility(View.VISIBLE);
        feedList.setVisibility(View.GONE);

        boolean load = false;
        // Example: refresh 1 with an expired last update loads; refresh 1 with a fresh one only
        // recomputes the pull mode; refresh 0 never loads.
        if (refresh == 2) {
            load = true;
        } else if (refresh == 1 && TimeoutChecker.isTimeExpired(notificationLastUpdate)) {
            load = true;
        }
        if (load && !notificationLoading) {
            // Pull-up is turned off while a refresh from the top runs; the load callback
            // recomputes the mode when it finishes.
            notificationList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            notificationList.setRefreshing();
            loadNotifications(false);
        } else {
            updateNotificationMode();
        }
        updateNotificationEmptyView();
        updateNotificationUpdateLabel();
        notificationAdapter.notifyDataSetChanged();

        // After this a later onResume shows the tab without loading, unless reload or
        // checkTokenExpired sets pendingLoad again.
        pendingLoad = 0;
    }

    private void showFeedTab(int refresh) {
        currentTabId = R.id.feedback;
        notificationList.setVisibility(View.GONE);
        feedList.setVisibility(View.VISIBLE);

        boolean load = false;
        if (refresh == 2) {
            load = true;
        } else if (refresh == 1 && TimeoutChecker.isTimeExpired(feedLastUpdate)) {
            load = true;
        }
        int remain = UserSession.getFeedbackRemain();
        // Waiting feedback also forces a reload, even when the list is not stale.
        if ((load || remain > 0) && !feedLoading) {
            feedList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
            feedList.setRefreshing();
            loadFeed(false);
        } else {
            updateFeedMode();
        }

        updateFeedEmptyView();
        updateFeedUpdateLabel();
        feedAdapter.notifyDataSetChanged();

        pendingLoad = 0;
    }

    private void refreshCurrentTab() {
        // Keeps the radio buttons in step with currentTabId, which may have been set without a
        // tap.
        tabGroup.check(currentTabId);
        if (currentTabId == R.id.notification) {
            showNotificationTab(pendingLoad);
        } else {
            showFeedTab(pendingLoad);
        }
    }

    final void updateFeedEmptyView() {
        if (feedList == null) {
            return;
        }

        String text;
        // No network with an empty list shows the network error; an empty list with no load in
        // flight shows the no-data text; otherwise the empty view is removed, so nothing shows
        // during a first load.
        if (!NetworkUtils.isNetworkAvailable(getActivity()) && CollectionUtil.isEmpty(feeds)) {
            text = getString(R.string.errcode_network_unavailable);
        } else if (CollectionUtil.isEmpty(feeds) && !feedLoading) {
            text = getString(R.string.no_feedback_data);
        } else {
            text = null;
        }

        if (TextUtils.isEmpty(text)) {
            feedList.setEmptyView(null);
        } else {
            if (feedEmptyView == null) {
                // The error layout is inflated once; later calls only change its text.
                feedEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.error_layout, null);
                feedEmptyText = (TextView) feedEmptyView.findViewById(R.id.error_text);
                feedEmptyText.setText(text);
                feedList.setEmptyView(feedEmptyView);
            } else {
                feedEmptyText.setText(text);
                feedList.setEmptyView(feedEmptyView);
            }
        }
    }

    final void updateFeedUpdateLabel() {
        if (feedList == null) {
            return;
        }
        if (feedLastUpdate > 0) {
            String text = DateFormatUtil.formatLastRefresh(getActivity(), feedLastUpdate);
            feedList.setLastUpdatedLabel(text);
        } else {
            feedList.setLastUpdatedLabel(null);
        }
    }

    final void updateNotificationEmptyView() {
        if (notificationList == null) {
            return;
        }

        String text;
        if (!NetworkUtils.isNetworkAvailable(getActivity()) && CollectionUtil.isEmpty(notifications)) {
            text = getString(R.string.errcode_network_unavailable);
        } else if (CollectionUtil.isEmpty(notifications) && !notificationLoading) {
            text = getString(R.string.no_notification_data);
        } else {
            text = null;
        }

        if (TextUtils.isEmpty(text)) {
            notificationList.setEmptyView(null);
        } else {
            if (notificationEmptyView == null) {
                notificationEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.error_layout, null);
                notificationEmptyText = (TextView) notificationEmptyView.findViewById(R.id.error_text);
                notificationEmptyText.setText(text);
                notificationList.setEmptyView(notificationEmptyView);
            } else {
                notificationEmptyText.setText(text);
                notificationList.setEmptyView(notificationEmptyView);
            }
        }
    }

    final void updateNotificationUpdateLabel() {
        if (notificationList == null) {
            return;
        }
        if (notificationLastUpdate > 0) {
            String text = DateFormatUtil.formatLastRefresh(getActivity(), notificationLastUpdate);
            notificationList.setLastUpdatedLabel(text);
        } else {
            notificationList.setLastUpdatedLabel(null);
        }
    }

    /**
     * Acts only while visible; the forced reload runs now if the fragment is resumed, otherwise at
     * the next onResume.
     */
    public void reload() {
        if (!isVisible()) {
            return;
        }

        restoreState(null);
        pendingLoad = 2;
        if (isResumed()) {
            refreshCurrentTab();
        }
    }

    protected void openMainTab(String target) {
        Intent intent = new Intent(getActivity(), ShequMainActivity.class);
        intent.putExtra("target", target);
        // CLEAR_TOP brings an existing ShequMainActivity forward, closing activities above it, and
        // hands it the target tab name.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void updateBadges() {
        // The badges exist only after onCreateView, so earlier calls do nothing.
        if (notificationBadge == null || feedBadge == null) {
            return;
        }

        int remain = UserSession.getNotificationRemain();
        // Example: 150 waiting shows "99+", 7 shows "7", and 0 or less hides the badge; the feed
        // badge below follows the same rule.
        if (remain >= 100) {
            notificationBadge.setText("99+");
            notificationBadge.show();
        } else if (remain > 0) {
            notificationBadge.setText(String.valueOf(remain));
            notificationBadge.show();
        } else {
            notificationBadge.hide();
        }

        remain = UserSession.getFeedbackRemain();
        if (remain >= 100) {
            feedBadge.setText("99+");
            feedBadge.show();
        } else if (remain > 0) {
            feedBadge.setText(String.valueOf(remain));
            feedBadge.show();
        } else {
            feedBadge.hide();
        }
    }

    protected void checkTokenExpired() {
        // A logged-out session always marks a forced reload for the next display, but the dialog
        // appears only while the fragment is visible; its OK and its cancel both open the main
        // tab.
        if (!UserSession.isLoggedIn()) {
            pendingLoad = 2;
        }
        if (UserSession.isLoggedIn() || !isVisible()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessageRes(R.string.token_expired);
        builder.setPositiveButton(android.R.string.ok, new TokenExpiredOkListener(this));
        builder.setOnCancelListener(new TokenExpiredCancelListener(this));
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = ShequApplication.getInstance().getPhotoOptions();
        // A fresh start reloads stale data on first display; a restored fragment shows its cache
        // without loading.
        pendingLoad = savedInstanceState == null ? 1 : 0;
        // Paired with the unregister in onDestroy, which uses the same application-scoped manager.
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(refreshReceiver, (new IntentFilter("tianque.intent.action.notifyRemain")));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes any refresh indicator left showing on a list with no load in flight.
        if (!feedLoading) {
            feedList.onRefreshComplete();
        }
        if (!notificationLoading) {
            notificationList.onRefreshComplete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_id", currentTabId);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("MessageFragment");
        refreshCurrentTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MessageFragment");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification:
                // A tap on the selected tab does nothing; switching tabs reloads only stale data.
                if (currentTabId != R.id.notification) {
                    showNotificationTab(1);
                }
                break;
            case R.id.feedback:
                if (currentTabId != R.id.feedback) {
                    showFeedTab(1);
                }
                break;
        }
    }

    final void updateNotificationMode() {
        // Pull-up paging is offered only with at least 20 items and a full last page. Example: 40
        // items in state 3 give BOTH, 40 items in state 1 give pull-down only.
        if (CollectionUtil.isEmpty(notifications) || notifications.size() < 20 || notificationPageState != 3) {
            notificationList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        } else {
            notificationList.setMode(RefreshMode.BOTH);
        }
    }

    final void updateFeedMode() {
        if (CollectionUtil.isEmpty(feeds) || feeds.size() < 20 || feedPageState != 3) {
            feedList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        } else {
            feedList.setMode(RefreshMode.BOTH);
        }
    }

}
