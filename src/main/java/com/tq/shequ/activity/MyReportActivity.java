/*
 * Lists the user's own reports in one pull-to-refresh list and pages through them when the last
 * row shows. Items, their last-refresh time and their mode start from a per-user cache. The first
 * onResume after a fresh create reloads when the cached time has expired. Pull-down reloads the
 * first page, and the last-item listener fetches the next page when reportState says more exist.
 * loadReports is the only place that sends requests; it is skipped while the loading flag is set
 * and hands the response to a callback built with this activity.
 */
package com.tq.shequ.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ViolationListRequest;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class MyReportActivity extends BaseTitleActivity implements
        OnRefreshListener2, OnLastItemVisibleListener
{

    /**
     * Taken from the cache in onCreate; when loading more, the last report's id is the paging
     * cursor.
     */
    ArrayList<PropertyComplaint> reports;

    private RefreshableListView listView;

    private TextView errorText;

    private View errorView;

    MyReportAdapter reportAdapter;

    long lastUpdated;

    /**
     * Cache mode value, checked by onLastItemVisible before paging.
     */
    int reportState;

    private View loadingView;

    DisplayImageOptions imageOptions;

    /**
     * Set to true just before a request is sent; while true, loadReports does nothing and the
     * empty view does not say "no data".
     */
    boolean loading;

    /**
     * True only when created without saved state; cleared by the first onReportsLoaded.
     */
    private boolean firstLoad;

    /**
     * Requests 10 reports per page with a null cursor for the first page; loading more needs a
     * non-empty list. Offline, it shows a toast and ends the refresh state.
     */
    private void loadReports(final boolean isLoadingMore)
    {
        if(!loading){
            if (NetworkUtils.isNetworkAvailable(this)) {
                String from = isLoadingMore ? reports.get(reports.size() - 1).getId() : null;

                String sid = UserSession.getSid();
                ViolationListRequest request = new ViolationListRequest(sid, 10, from);

                new ApiResponseHandler(request, new MyReportCallback(this, sid, isLoadingMore));

                loading = true;

                ApiClient.send(request);

            } else {
                showToast(R.string.errcode_network_unavailable);
                finishRefresh();
            }
        }

    }

    /**
     * Stores the footer's loading layout in loadingView, which showLoadMore, beginRefresh and
     * finishRefresh all use, so this must run in onCreate before them.
     */
    private View createFooter() {
        View loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadingView = loadMoreFooter.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.GONE);

        return loadMoreFooter;
    }

    /**
     * Disables pull refresh while a page loads, shows the footer and scrolls to the last data row,
     * index 9 for 10 reports.
     */
    private void showLoadMore()
    {
        listView.setMode(RefreshMode.DISABLED);
        loadingView.setVisibility(View.VISIBLE);
        ((ListView) listView.getRefreshableView()).setSelection(reports.size() - 1);
    }

    /**
     * Shows the refreshing header before a first-page load.
     */
    private void beginRefresh()
    {
        listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        listView.setRefreshing();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Restores pull-down mode after showLoadMore disabled it, ends the header and hides the
     * footer.
     */
    final void finishRefresh()
    {
        listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        listView.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty list offline shows the network message; an empty list online shows "no data" only
     * when not loading; otherwise the empty view is cleared. The error view is inflated once.
     */
    final void updateEmptyView()
    {
        if (listView != null) {
            // 更新在列表为空的时候显示的提示
            String errorMessage = null;

            if( ! NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(reports)){
                errorMessage = getString(R.string.errcode_network_unavailable);
            }else if(CollectionUtil.isEmpty(reports) && !loading){
                errorMessage = getString(R.string.no_data);
            }

            if (TextUtils.isEmpty(errorMessage)) {
                listView.setEmptyView(null);
            } else if (errorView == null) {
                errorView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
                errorText = (TextView) errorView.findViewById(R.id.error_text);
                errorText.setText(errorMessage);
                listView.setEmptyView(errorView);
            } else {
                errorText.setText(errorMessage);
                listView.setEmptyView(errorView);
            }
        }
    }

    final void updateLastUpdated()
    {
        if (listView != null) {
            // 设置上次刷新时间
            if (lastUpdated > 0) {
                listView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, lastUpdated));
            } else {
                listView.setLastUpdatedLabel(null);
            }
        }
    }

    /**
     * Only the first resume after a fresh create can start an automatic reload, and only when no
     * request is loading and the cached time has expired.
     */
    private void onReportsLoaded()
    {
        if (firstLoad && !loading && TimeoutChecker.isTimeExpired(lastUpdated)) {
            beginRefresh();
            loadReports(false);
        }

        // Cleared whether or not a reload started, so later resumes only redraw.
        firstLoad = false;

        // 刷新视图
        updateEmptyView();
        updateLastUpdated();
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_report);
        setTitle(R.string.my_report);

        // A recreated activity shows its cached data without an automatic reload.
        firstLoad = savedInstanceState == null;

        PrefsListCache prefData = UserSession.getMyReportData();
        reports = prefData.getItems();
        lastUpdated = prefData.getLastRefresh();
        reportState = prefData.getMode();

        // 400 ms fade-in, one placeholder for loading and failure, memory and disk caching, and
        // RGB_565 at 2 bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(400))
                .showImageOnLoading(R.drawable.default_picture_square)
                .showImageOnFail(R.drawable.default_picture_square)
                .cacheInMemory()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);

        ListView listChild = (ListView) listView.getRefreshableView();

        listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(this);
        listView.setShowIndicator(false);
        listView.setOnLastItemVisibleListener(this);

        reportAdapter = new MyReportAdapter(this);

        // The footer is added before setAdapter.
        listChild.addFooterView(createFooter());
        listChild.setAdapter(reportAdapter);

        // 更新视图
        updateEmptyView();
        updateLastUpdated();
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView)
    {
        // If a request is already loading, loadReports ignores this pull.
        loadReports(false);
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshView)
    {

    }

    @Override
    protected boolean requiresLogin()
    {
        return true;
    }

    @Override
    public void onLastItemVisible()
    {
        // 3 表示还有更多数据
        if (reportState == 3 && !loading) {
            showLoadMore();
            // showLoadMore runs first so the footer is visible while the next page is requested.
            loadReports(true);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        PageTracker.onPageEnd("MyReportActivity");
        PageTracker.onPause(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("MyReportActivity");
        PageTracker.onResume(this);

        // Clears a stale refresh header before onReportsLoaded, which may start a new one.
        if (!loading) {
            finishRefresh();
        }

        onReportsLoaded();
    }

}
