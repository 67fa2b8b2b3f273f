/*
 * Shows the parking areas of the current garden in a pull-down-to-refresh list, starting from the
 * garden id, items and refresh time held by the garden map cache. Each resume compares the
 * application's garden id with the one on screen. When the garden has changed, it adopts the
 * cache's data or clears the list. On the first load of a garden whose refresh time has expired,
 * it sends a ParkingAreaRequest. The requesting flag allows one request at a time. After each
 * change, createPopupMenu and updateLastUpdatedLabel redraw the empty view and the refresh label
 * from carports, requesting and lastUpdated.
 */
package com.tq.shequ.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ParkingAreaRequest;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class CarportActivity extends BaseTitleActivity implements OnRefreshListener2
{

    RefreshableListView listView;
    private TextView emptyText;
    private View emptyView;

    private String gardenId;
    /**
     * Refresh time taken from the cache; 0 marks a garden with no data yet and blanks the
     * last-updated label.
     */
    long lastUpdated;
    ArrayList carports;
    CarportAdapter adapter;

    /**
     * Allows one automatic request; it is true after a creation without saved state or after a
     * garden switch, and cleared at the end of loadGardenData.
     */
    private boolean firstLoad;
    /**
     * Set when a request is sent; while it is true, pulls and automatic fetches are refused.
     */
    boolean requesting = false;

    /**
     * Despite its name, it picks the list's empty-view text: the network error when offline with
     * no items, the no-data text when there are no items and no request running, and otherwise no
     * empty view at all. The error layout is inflated once and then reused, with only its text
     * changed.
     */
    final void createPopupMenu()
    {

        String message = null;

        if (!NetworkUtils.isNetworkAvailable(this) && CollectionUtil.isEmpty(carports))
            message = getString(R.string.errcode_network_unavailable);

        else if (CollectionUtil.isEmpty(carports) && !requesting) // no data
            message = getString(R.string.no_data);

        if (TextUtils.isEmpty(message))
        {
            listView.setEmptyView(null);

        }
        else if (emptyView == null)
        {

            emptyView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
            emptyText = (TextView) emptyView.findViewById(R.id.error_text);
            emptyText.setText(message);

            listView.setEmptyView(emptyView);

        }
        else
        {
            emptyText.setText(message);

            listView.setEmptyView(emptyView);

        }

    }

    private void requestCarports(String gardenId)
    {
        // A blank garden id or a request already in flight does nothing, so repeated pulls cannot
        // start duplicate requests.
        if (TextUtils.isEmpty(gardenId) || requesting)
            return;

        if (NetworkUtils.isNetworkAvailable(this))
        {
            ParkingAreaRequest request = new ParkingAreaRequest(gardenId);
            // The callback is given the garden id that was asked for, so a reply can be checked
            // against the garden shown when it arrives.
            new ApiResponseHandler(request, new CarportLoadCallback(this, gardenId));
            requesting = true;
            ApiClient.send(request);

        }
        else
        {
            // Offline there will be no reply, so the pull indicator is closed here.
            showToast(R.string.errcode_network_unavailable);
            listView.onRefreshComplete();
        }
    }

    final void updateLastUpdatedLabel()
    {

        if (listView != null)
        {

            // Zero means the current garden has no data, so the label is cleared instead of
            // showing a time.
            if (lastUpdated > 0)
            {
                listView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(this, lastUpdated));
            }
            else
            {
                listView.setLastUpdatedLabel(null);
            }
        }

    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshView)
    {
        requestCarports(gardenId);
    }

    /**
     * Left empty because onCreate sets the list to pull-down refresh only.
     */
    @Override
    public void onPullUpToRefresh(RefreshView refreshView) { }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport);
        setTitle(R.string.tab_carport);

        // Start from cached data so the list has content before any network call; loadGardenData
        // later checks that the cached garden is still the current one.
        PrefsListCache cache = CacheRegistry.getGardenMapCache();
        gardenId = cache.getGardenId();
        lastUpdated = cache.getLastRefresh();
        carports = cache.getItems();

        // A recreated activity does not fetch on its first resume; only a fresh start or a garden
        // change does.
        firstLoad = (savedInstanceState == null);

        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        ListView aListView = (ListView) listView.getRefreshableView();
        listView.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(this);

        listView.setShowIndicator(false);

        adapter = new CarportAdapter(this);
        aListView.setAdapter(adapter);

        // Set the empty view and the label from the cached data before the first resume.
        createPopupMenu();
        updateLastUpdatedLabel();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PageTracker.onPageEnd("CarportActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("CarportActivity");
        PageTracker.onResume(this);

        // With no request running, any open refresh indicator is closed, because no reply is
        // coming to close it.
        if (!requesting)
            listView.onRefreshComplete();

        loadGardenData();
    }

    private void loadGardenData()
    {
        // The application's garden id decides which garden this screen shows.
        String gardenId = ShequApplication.getInstance().getGardenId();

        if (!gardenId.equals(this.gardenId))
        {
            // The cache may already hold the new garden's data, so its id is checked first.
            PrefsListCache cache = CacheRegistry.getGardenMapCache();
            this.gardenId = cache.getGardenId();
            // Clearing the flag lets a request for the new garden start even if the old one is
            // still running; the old garden's reply is dropped by CarportLoadCallback.
            requesting = false;
            if (listView.isRefreshing())
                listView.onRefreshComplete();

            // Example: the screen shows A, while the application and the cache both hold B, so B's
            // cached items and time are adopted. If the cache still holds A, the list is cleared
            // and lastUpdated is set to 0.
            if (gardenId.equals(this.gardenId))
            {
                carports = cache.getItems();
                lastUpdated = cache.getLastRefresh();

            }
            else
            {
                this.gardenId = gardenId;
                lastUpdated = 0;
                carports = null;
                // Forces one automatic request for the newly selected garden.
                firstLoad = true;
            }
        }

        // Fetch automatically only on the first load of a garden, with no request running and an
        // expired refresh time.
        if (firstLoad && !requesting && TimeoutChecker.isTimeExpired(lastUpdated))
        {
            listView.setRefreshing();
            requestCarports(this.gardenId);
        }
        // Cleared so that later resumes of the same garden rely on a manual pull.
        firstLoad = false;

        createPopupMenu();
        updateLastUpdatedLabel();
        adapter.notifyDataSetChanged();
    }

}
