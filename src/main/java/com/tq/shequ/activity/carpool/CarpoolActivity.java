/*
 * Shows the current community's carpool posts, filtered by a type picked from a popup: 0 for all,
 * 1 for passenger, 2 for driver. loadList sends a TopicListRequest for 20 entries. A follow-up
 * page uses the last row's time as its cursor, and the reply goes to a CarpoolListCallback.
 * setType resets the listing and reloads whenever the type changes. onResume calls
 * checkGardenChange, which does the same when the app's community differs, or reloads once after a
 * restore whose refresh time has expired. The type, community, mode, refresh time and a non-empty
 * list survive recreation through the saved-instance bundle.
 */
package com.tq.shequ.activity.carpool;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.TopicListRequest;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class CarpoolActivity extends BaseTitleActivity implements View.OnClickListener,
        OnLastItemVisibleListener, OnRefreshListener2 {

    /**
     * Set just before a request is sent and cleared by setType on a type change; while it is true,
     * loadList returns at once and onLastItemVisible does not page.
     */
    boolean loading                           = false;
    /**
     * The time the current listing started, stamped in setType and handed to each request's
     * callback.
     */
    long startTime;
    private String gardenId;
    /**
     * The time of the last refresh; 0 means none, and the last-updated label is then removed.
     */
    long refreshTime;
    /**
     * The current rows, null after a type change; when paging, the last entry's time is the
     * cursor.
     */
    ArrayList<RideOrder> items;
    private RefreshableListView refreshList;
    private View errorView;
    private View loadingView;
    private TextView errorText;
    private TextView typeView;
    private ListView listView;
    CarpoolListAdapter adapter;
    
    private PopupWindow spinner;
    private View.OnTouchListener touchListener;
    
    /**
     * Built in onCreate: the carpool_to string with an ImageSpan of the arrow icon, aligned to the
     * baseline, across its whole length.
     */
    private ImageSpan img;
    private String toText;
    SpannableString text;

    // -1 确保首次设置类型时必定触发读取
    private int carpoolType                   = -1;
    // 列表加载模式，为 3 时可继续加载更多
    int mode;
    private boolean restored;


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.action_edit:
            intent = new Intent(this, CreateCarpoolActivity.class);
            this.startActivity(intent);
            break;
        case R.id.type:
            dispatchClick(typeView);
            break;
        case R.id.carpool_all:
            dismissSpinner();
            setType(0);
            break;
        case R.id.carpool_driver:
            dismissSpinner();
            setType(2);
            break;
            
        case R.id.carpool_passenger:
            dismissSpinner();
            setType(1);
            break;
        case R.id.start_search:
            intent = new Intent(this, SearchCarpoolActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
    
    private void setType(int type) {
        // Compared before carpoolType is overwritten. Any value other than 1 or 2 maps to 0, so
        // for example -1 becomes 0 and counts as a change.
        boolean typeChanged = type != carpoolType;
        if (type == 2) {
            carpoolType = 2;
            typeView.setText(R.string.carpool_driver);
        } else if (type == 1) {
            carpoolType = 1;
            typeView.setText(R.string.carpool_passenger);
        } else {
            carpoolType = 0;
            typeView.setText(R.string.carpool_all);
        }
        if (typeChanged) {
            // 类型变化时重置列表并重新加载
            finishRefresh();
            // A new listing starts now; mode 1 keeps onLastItemVisible from paging until something
            // sets mode to 3.
            startTime = System.currentTimeMillis();
            refreshTime = 0;
            mode = 1;
            items = null;
            // Clearing loading lets the loadList below run even if a request for the old type is
            // still out.
            loading = false;
            // The pull header shows as refreshing before the new first page is requested.
            resetRefresh();
            loadList(gardenId, false);
            updateEmptyView();
            updateLastUpdated();
            // Notifying the adapter makes the cleared rows disappear right away.
            adapter.notifyDataSetChanged();
        }
    }
    
    private void dispatchClick(View view) {
        if (!isFinishing()) {
            // The popup is created on the first tap and reused after that.
            if (spinner == null) {
                createSpinner();
            }
            spinner.showAsDropDown(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool);
        setTitle(R.string.tab_carpool);
        toText = this.getString(R.string.carpool_to);
        img = new ImageSpan(this, BitmapFactory.decodeResource(getResources(),
                R.drawable.carpool_to_icon), DynamicDrawableSpan.ALIGN_BASELINE);
        text = new SpannableString(toText);
        text.setSpan(img, 0, toText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // True only on restore from saved state. checkGardenChange uses it to allow one
        // reload on timeout.
        restored = savedInstanceState != null;
        if (savedInstanceState != null) {
            // 恢复阅读选项
            carpoolType = savedInstanceState.getInt("carpool_type");
            gardenId = savedInstanceState.getString("carpool_garden_id");
            refreshTime = savedInstanceState.getLong("carpool_refresh_time");
            mode = savedInstanceState.getInt("carpool_mode");
            // After a restore this may be null, because onSaveInstanceState skips an empty list.
            items = (ArrayList) savedInstanceState.getSerializable("carpool_list");
        }
        findViewById(R.id.action_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.action_edit).setOnClickListener(this);
        typeView = (TextView) findViewById(R.id.type);
        typeView.setOnClickListener(this);
        findViewById(R.id.start_search).setOnClickListener(this);
        // 刷新视图
        refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        listView = refreshList.getRefreshableView();
        // Only pull-down is enabled here; further pages load through the last-item listener and
        // the footer.
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.setOnRefreshListener(this);
        refreshList.setShowIndicator(false);
        // 添加Loading块
        listView.addFooterView(createFooter());
        adapter = new CarpoolListAdapter(this);
        listView.setAdapter(adapter);
        refreshList.setOnLastItemVisibleListener(this);
        // Images keep loading while the list scrolls but pause during a fling.
        refreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        updateEmptyView();
        updateLastUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("CarpoolActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("CarpoolActivity");
        PageTracker.onResume(this);
        NotificationHelper.cancelNotification(this.getApplicationContext(), 112);
        // With no request running, any leftover refresh indicator is cleared.
        if (!loading) {
            finishRefresh();
        }
        checkGardenChange();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存阅读选项
        outState.putInt("carpool_type", carpoolType);
        outState.putInt("carpool_mode", mode);
        outState.putLong("carpool_refresh_time", refreshTime);
        outState.putString("carpool_garden_id", gardenId);
        // A null or empty list is not saved, so a restore then starts with items null.
        if (!CollectionUtil.isEmpty(items)) {
            outState.putSerializable("carpool_list", items);
        }
    }

    private void loadList(String gardenId, boolean more) {
        if (TextUtils.isEmpty(gardenId)) {
            return;
        }
        if (loading) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // For a follow-up page, limit is the last row's time in compact form, e.g. the 20th
            // row's time after one full page. A first-page request sends null.
            long limitTime = startTime;
            String limit = more ? DateFormatUtil.formatCompactDateTime(items.get(items.size() - 1).getTime()) : null;
            TopicListRequest request = new TopicListRequest(gardenId, 20, limit, carpoolType, null);
            // gardenId, startTime and the more flag are fixed at send time, since setType or
            // checkGardenChange may change them before the response arrives.
            new ApiResponseHandler(request, new CarpoolListCallback(this, gardenId,
                    limitTime, more));
            // loading is set before sending, so a second trigger in the meantime returns early.
            loading = true;
            ApiClient.send(request);
        } else {
            // Offline, the user sees a toast and the pull indicator stops, with no request sent.
            showToast(R.string.errcode_network_unavailable);
            finishRefresh();
        }
    }

    private View createFooter() {
        View view = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadingView = view.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.GONE);
        return view;
    }

    private void showLoadingMore() {
        // Pull-down is disabled while the footer loads a page.
        refreshList.setMode(RefreshMode.DISABLED);
        loadingView.setVisibility(View.VISIBLE);
        // Scrolls to the last row so the footer loader stays in view.
        refreshList.getRefreshableView().setSelection(items.size() - 1);
    }

    private void resetRefresh() {
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.setRefreshing();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Re-enables pull-down, ends the refresh indicator and hides the footer loader.
     */
    final void finishRefresh() {
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
    }

    final void updateEmptyView() {
        if (refreshList == null) {
            return;
        }

        String errorContent = null;
        // No network together with no rows wins over the no-data message. Rows, or a load in
        // progress, give no empty view.
        if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(items)) {
            // 没有可用的网络，并且没有缓存
            errorContent = getString(R.string.errcode_network_unavailable);
        } else if (CollectionUtil.isEmpty(items) && !loading) {
            // 服务器上没有数据
            errorContent = getString(R.string.no_data);
        }

        if (TextUtils.isEmpty(errorContent)) {
            refreshList.setEmptyView(null);
        } else {
            // The error layout is inflated once; later calls only change its text.
            if (errorView == null) {
                errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
                errorText = (TextView) errorView.findViewById(R.id.error_text);
                errorText.setText(errorContent);
                refreshList.setEmptyView(errorView);
            } else {
                errorText.setText(errorContent);
                refreshList.setEmptyView(errorView);
            }
        }
    }

    final void updateLastUpdated() {
        if (refreshList != null) {
            // A refreshTime of 0 removes the label instead of showing a time.
            if (refreshTime > 0) {
                refreshList.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, refreshTime));
            } else {
                refreshList.setLastUpdatedLabel(null);
            }
        }
    }

    private void checkGardenChange() {
        String curGardenId = ShequApplication.getInstance().getGardenId();
        // On a fresh start gardenId is null, so this branch is taken. Setting carpoolType to -1
        // makes setType(0) count as a change, which resets the list and loads it.
        if (!curGardenId.equals(gardenId)) {
            gardenId = curGardenId;
            carpoolType = -1;
            setType(0);
        } else if (restored && !loading && TimeoutChecker.isTimeExpired(refreshTime)) {
            // 社区未变，且上次刷新时间已过期时重新加载
            resetRefresh();
            // Unlike a type change, the current rows stay on screen while the first page reloads.
            loadList(gardenId, false);
            updateEmptyView();
            updateLastUpdated();
            adapter.notifyDataSetChanged();
        }
        // The type is unchanged at this point, so this only sets the label text for the current
        // type.
        setType(this.carpoolType);
        // The timeout reload therefore happens at most once per restore.
        restored = false;
    }
    
    private void createSpinner() {
        spinner = new PopupWindow(this);
        // Focusable and outside-touchable with a non-null background, so taps outside the popup
        // dismiss it.
        spinner.setFocusable(true);
        spinner.setOutsideTouchable(true);
        spinner.setBackgroundDrawable(new ColorDrawable(0));
        touchListener = new CarpoolTouchListener(this);
        spinner.setTouchInterceptor(touchListener);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_spinner, null);
        layout.findViewById(R.id.carpool_all).setOnClickListener(this);
        layout.findViewById(R.id.carpool_passenger).setOnClickListener(this);
        layout.findViewById(R.id.carpool_driver).setOnClickListener(this);
        spinner.setContentView(layout);
        // The popup sizes itself to its content.
        spinner.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }
    
    final void dismissSpinner() {
        if (spinner != null && spinner.isShowing()) {
            spinner.dismiss();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Paging happens only in mode 3 and when no request is running.
        if (mode == 3 && !loading) {
            // 保持Footer总处于最下方
            showLoadingMore();
            loadList(gardenId, true);
        }
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshList) {
        // Pull-down reloads the first page of the current type and community.
        loadList(gardenId, false);
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshList) {
        // Do nothing
    }

}
