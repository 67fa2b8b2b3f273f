/*
 * Shows the garden's useful phone contacts in a sticky-header list next to a list of contact
 * groups, and keeps the group list in step with scrolling. Data is seeded from CacheRegistry and
 * reloaded in onResume when the app's garden changed or the cache time has expired. loadContacts
 * sends a UsefulPhoneListRequest and sets loading; refreshData then picks the loading, error or
 * content view from loading and the data lists. Scroll and group positions survive recreation
 * through the saved-state bundle.
 */
package com.tq.shequ.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.UsefulPhoneListRequest;
import com.tq.shequ.model.Service;
import com.tq.shequ.model.ServiceGroup;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.ui.widget.listview.stickyheader.StickyListHeadersListView;

import java.util.ArrayList;

public class ContactActivity extends StatusActivity implements DialogInterface.OnClickListener,
        AbsListView.OnScrollListener {
    StickyListHeadersListView contactListView;

    ListView groupListView;
    private ContactAdapter contactAdapter;
    ContactGroupAdapter groupAdapter;
    /**
     * True only on a fresh start or after a garden change; reloadIfNeeded clears it after one
     * check so later resumes don't refetch.
     */
    private boolean needRefresh;
    /**
     * Refresh time of the cached data, passed to TimeoutChecker; 0 after a garden change.
     */
    long cacheTime;
    ArrayList<Service> contacts;
    ArrayList<ServiceGroup> groups;
    String dialPhone;
    /**
     * Set when a request is sent so no second request starts and refreshData shows the loading
     * view.
     */
    boolean loading;
    /**
     * When set, the next group change seen while scrolling leaves groupPosition as it is, and the
     * flag is cleared.
     */
    boolean skipScrollUpdate;
    private String gardenId;
    int groupPosition;
    int contactPosition;
    /**
     * Cached pixel offset for scrolling the group list; computed once while it is still
     * non-negative.
     */
    private int headerOffset;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked; the call intent uses the number held in dialPhone.
        startActivity(IntentUtils.createCallIntent(dialPhone));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setTitle(R.string.tab_contact);

        cacheTime = CacheRegistry.getRefreshTime();
        contacts = CacheRegistry.getContacts();
        groups = CacheRegistry.getContactGroups();
        gardenId = CacheRegistry.getGarden();
        // A recreated activity keeps its restored positions and doesn't force a refresh; a new one
        // always asks for one.
        needRefresh = savedInstanceState == null;
        if (savedInstanceState != null) {
            groupPosition = savedInstanceState.getInt("contact_group_position");
            contactPosition = savedInstanceState.getInt("contact_position");
        }

        groupListView = (ListView) findViewById(R.id.listview_group);
        contactListView = (StickyListHeadersListView) findViewById(R.id.listview_contact);

        contactAdapter = new ContactAdapter(this);
        contactListView.setAdapter(contactAdapter);

        groupAdapter = new ContactGroupAdapter(this);
        groupListView.setAdapter(groupAdapter);

        contactListView.setOnScrollListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("ContactActivity");
        PageTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("ContactActivity");
        PageTracker.onResume(this);

        // Notification 109 is cleared whenever the screen comes to the front, then the data is
        // checked.
        NotificationHelper.cancelNotification(getApplicationContext(), 109);
        reloadIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contact_group_position", groupPosition);
        outState.putInt("contact_position", contactPosition);
    }

    /**
     * If the app's garden differs from the one shown, the cache is used when it already belongs to
     * that garden; otherwise all data is dropped and a refresh is forced. A fetch then happens
     * only if a refresh is needed, none is running and the cache time has expired; otherwise the
     * current data or the network error text is shown.
     */
    private void reloadIfNeeded() {
        String garden = ShequApplication.getInstance().getGardenId();
        if (!garden.equals(gardenId)) {
            gardenId = CacheRegistry.getGarden();
            if (garden.equals(gardenId)) {
                contacts = CacheRegistry.getContacts();
                groups = CacheRegistry.getContactGroups();
                cacheTime = CacheRegistry.getRefreshTime();
            } else {
                gardenId = garden;
                cacheTime = 0l;
                contacts = null;
                groups = null;
                loading = false;
                needRefresh = true;
            }
        }

        if (needRefresh && !loading && TimeoutChecker.isTimeExpired(cacheTime)) {
            loadContacts(gardenId);
        } else {
            // The message is only displayed when contacts or groups are empty; with data present
            // the content view is shown.
            refreshData(getString(R.string.errcode_network_unavailable));
        }

        needRefresh = false;
    }

    private void loadContacts(String gardenId) {
        // An empty garden id or a request already in flight makes this a no-op.
        if (!TextUtils.isEmpty(gardenId) && !loading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UsefulPhoneListRequest request = new UsefulPhoneListRequest(gardenId);
                new ApiResponseHandler(request, new ContactListCallback(this, gardenId));

                // loading is set before send and refreshData so that refreshData(null) shows the
                // loading view and the null message is never displayed.
                loading = true;
                ApiClient.send(request);

                refreshData(null);
            } else {
                refreshData(getString(R.string.errcode_network_unavailable));
            }
        }

    }

    /**
     * Loading wins over everything; otherwise empty or missing contacts or groups show message,
     * and only with both present are the adapters refreshed.
     */
    final void refreshData(String message) {
        if (loading) {
            showLoadingLayout();
        } else if (CollectionUtil.isEmpty(contacts)
                || CollectionUtil.isEmpty(groups)) {
            showErrorText(message);
        } else {
            showContentLayout();
            contactAdapter.notifyDataSetChanged();
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only reacts when the first visible contact row changes; that contact's sort order is
        // taken as its group index.
        if (contactPosition != firstVisibleItem) {
            contactPosition = firstVisibleItem;
            int group = contacts.get(contactPosition).getSortOrder();
            if (groupPosition != group) {
                if (skipScrollUpdate) {
                    skipScrollUpdate = false;
                } else {
                    groupPosition = group;
                }
                groupAdapter.notifyDataSetChanged();

                int last = groupListView.getLastVisiblePosition();
                int top = groupListView.getFirstVisiblePosition();
                // A group at or above the first visible row is scrolled to the top; one at or
                // below the last visible row scrolls the list so row groupPosition - last + top
                // sits at the top with computeOffset's shift, e.g. top 0, last 5, group 7 puts row
                // 2 there.
                if (groupPosition <= top) {
                    groupListView.setSelectionFromTop(groupPosition, 0);
                } else if (groupPosition >= last) {
                    groupListView.setSelectionFromTop(groupPosition - last
                            + top, computeOffset(top));
                }
            }
        }
    }

    /**
     * The offset is the list height modulo a row height, minus that row height: a 500 px list with
     * 80 px rows gives 20 - 80 = -60. Since the result is negative, later calls return the cached
     * value.
     */
    private int computeOffset(int top) {
        if (headerOffset >= 0) {
            int bottom = groupListView.getChildAt(0).getHeight();
            headerOffset = (groupListView.getHeight() % bottom) - bottom;
        }
        return headerOffset;
    }
}
