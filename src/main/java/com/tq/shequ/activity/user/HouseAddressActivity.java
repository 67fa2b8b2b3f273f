/*
 * Lists the user's house addresses from UserSession and lets the user add one. The add button
 * opens ChooseGardenActivity, and the garden picked there comes back through onActivityResult,
 * which opens HouseAddressDialog. saveAddress combines that garden with the dialog's address and
 * sends it in a HouseAddrRequest. Pulling down requests the list again through createPopupMenu,
 * which sets refreshPending so that onResume shows the refresh indicator. When
 * UserSession.getHouseInit() returns 4, no list request is made on create and pulling down is
 * disabled.
 */
package com.tq.shequ.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.ChooseGardenActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.HouseAddrListRequest;
import com.tq.shequ.api.HouseAddrRequest;
import com.tq.shequ.model.FormFields;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.view.HouseAddressDialog;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;

public class HouseAddressActivity extends BaseTitleActivity
    implements View.OnClickListener, OnRefreshListener2
{

    public HouseAddressActivity()
    {
        refreshPending = false;
    }

    /**
     * The request carries the garden id and the typed address. The garden name travels only in the
     * FormFields given to HouseSaveCallback. The loading indicator is shown after the send.
     */
    private void submitAddress(FormFields formfields)
    {
        if (NetworkUtils.isNetworkAvailable(this))
        {
            String sid = UserSession.getSid();
            final HouseAddrRequest request = new HouseAddrRequest(sid, formfields.getValue(), formfields.getLabel());
            new ApiResponseHandler(request, new HouseSaveCallback(this, sid, formfields));
            ApiClient.send(request);
            showLoadingResource(R.string.loading_commit_data);
            return;
        } else
        {
            showToast(R.string.errcode_network_unavailable);
            return;
        }
    }

    /**
     * Sends a HouseAddrListRequest, setting refreshPending before the send. Without a network it
     * ends any running refresh instead. refreshList can still be null here, because onCreate calls
     * this method before it finds the list.
     */
    private void createPopupMenu()
    {
        if (NetworkUtils.isNetworkAvailable(this))
        {
            String sid = UserSession.getSid();
            final HouseAddrListRequest request = new HouseAddrListRequest(sid);
            new ApiResponseHandler(request, new HouseListCallback(this, sid));
            refreshPending = true;
            ApiClient.send(request);
            return;
        }
        if (refreshList != null)
            refreshList.onRefreshComplete();
        showToast(R.string.errcode_network_unavailable);
    }

    void showMessageDialog(String address)
    {
        // The dialog is created once and reused. Each show passes the current garden name and the
        // given address, which is null after a new garden has been picked.
        if (messageDialog == null)
            messageDialog = HouseAddressDialog.create(this, new DialogConfirmListener(this));
        messageDialog.setGardenName(gardenName);
        messageDialog.setHouseAddress(address);
        messageDialog.show();
    }

    private void clearEmptyView()
    {
        if (refreshList != null)
            refreshList.setEmptyView(null);
    }

    private void showEmptyView(String text)
    {
        if (emptyView == null)
        {
            emptyView = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
            emptyText = (TextView)emptyView.findViewById(R.id.error_text);
        }
        emptyText.setText(text);
        if (refreshList != null)
            refreshList.setEmptyView(emptyView);
    }

    @Override
    public void onPullDownToRefresh(RefreshView refreshview)
    {
        createPopupMenu();
    }

    @Override
    public void onPullUpToRefresh(RefreshView refreshview)
    {
    }

    @Override
    protected boolean requiresLogin()
    {
        return true;
    }

    /**
     * showMessageDialog must have run first, because this reads the address from messageDialog.
     * The entry uses gardenId as the value, gardenName as the hint and the dialog's address as the
     * label.
     */
    final void saveAddress()
    {
        FormFields formfields = new FormFields();
        formfields.setValue(gardenId);
        formfields.setHint(gardenName);
        formfields.setLabel(messageDialog.getAddress());
        submitAddress(formfields);
    }

    final void updateEmptyView()
    {
        // The first matching case wins: a non-empty list removes the empty view, then no network,
        // then house-init status 4, then the generic no_data text.
        if (!CollectionUtil.isEmpty(addresses))
            clearEmptyView();
        else
        if (!NetworkUtils.isNetworkAvailable(this))
            showEmptyView(getString(R.string.errcode_network_unavailable));
        else
        if (UserSession.getHouseInit() == 4)
            showEmptyView(getString(R.string.no_address_data));
        else
            showEmptyView(getString(R.string.no_data));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only RESULT_OK with request code 1 is handled. The picked garden is kept, and the
        // dialog opens with no address filled in.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            Bundle bundle = intent.getExtras();
            gardenId = bundle.getString("extra_garden_id");
            gardenName = bundle.getString("extra_garden_name");
            showMessageDialog(null);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            return;

        case R.id.add: 
            ChooseGardenActivity.start(this, 2, 1);
            return;
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_house_address);
        setTitle(R.string.user_house_address);
        // The session's list is used directly. An empty list replaces null, so addresses is never
        // null after onCreate.
        addresses = UserSession.getHouseList();
        if (addresses == null)
            addresses = new ArrayList();
        // The list request goes out before refreshList is looked up, which is why createPopupMenu
        // checks refreshList for null.
        if (UserSession.getHouseInit() != 4)
            createPopupMenu();
        findViewById(R.id.add).setOnClickListener(this);
        refreshList = (RefreshableListView)findViewById(R.id.pull_refresh_list);
        listView = (ListView)refreshList.getRefreshableView();
        refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        refreshList.setOnRefreshListener(this);
        refreshList.setShowIndicator(false);
        if (UserSession.getHouseInit() == 4)
            refreshList.setMode(RefreshMode.DISABLED);
        else
            refreshList.setMode(RefreshMode.PULL_DOWN_TO_REFRESH);
        adapter = new HouseAdapter(this);
        listView.setAdapter(adapter);
        updateEmptyView();
    }

    public void onPause()
    {
        super.onPause();
        PageTracker.onPageEnd("HouseAddressActivity");
        PageTracker.onPause(this);
    }

    public void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("HouseAddressActivity");
        PageTracker.onResume(this);
        // The refresh state is applied again on every resume: a pending list request shows the
        // refresh indicator, and otherwise any indicator is stopped.
        if (refreshPending)
            refreshList.setRefreshing();
        else
            refreshList.onRefreshComplete();
    }

    HouseAdapter adapter;
    ArrayList<FormFields> addresses;
    String gardenId;
    String gardenName;
    private TextView emptyText;
    private View emptyView;
    private ListView listView;
    private HouseAddressDialog messageDialog;
    RefreshableListView refreshList;
    boolean refreshPending;
}
