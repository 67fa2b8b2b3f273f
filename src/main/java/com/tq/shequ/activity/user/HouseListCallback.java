/*
 * Handles the server's reply to a house address list request for HouseAddressActivity. On success
 * it replaces the activity's list, stores it in UserSession and redraws the adapter and empty
 * view; on failure it shows the error text. Either way it then ends the pull-to-refresh state.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.HouseAddrListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.ui.widget.refreshable.RefreshMode;

class HouseListCallback implements ResponseCallback {
	final HouseAddressActivity houseAddress;

	HouseListCallback(HouseAddressActivity houseAddress, String requestSid) {
		this.houseAddress = houseAddress;
		this.requestSid = requestSid;
	}

	private final String requestSid;

	@Override
	public void onResult(BasicResponse response, String errMessage) {
		// A reply is dropped if the activity is closing or the session id has changed since the
		// request, for example after a logout. TextUtils.equals treats two nulls as equal.
		String currentSid = UserSession.getSid();
		if (houseAddress.isFinishing() || !android.text.TextUtils.equals(requestSid, currentSid)) {
			return;
		}

		if (response != null && response.code == 0) {
			HouseAddrListResponse houseListResponse = (HouseAddrListResponse) response;

			houseAddress.addresses.clear();
			houseAddress.addresses.addAll(houseListResponse.houseAddrs);
			UserSession.setHouseList(houseAddress.addresses);

			UserSession.setHouseInit(4);

			if (houseAddress.refreshList != null) {
				// 刷新一次后不再允许下拉更新
				houseAddress.refreshList.setMode(RefreshMode.DISABLED);
			}

			if (houseAddress.adapter != null) {
				houseAddress.adapter.notifyDataSetChanged();
			}

			houseAddress.updateEmptyView();
		} else {
			houseAddress.showToastText(errMessage);
		}

		// This runs after both success and failure, so the pending flag and the refresh spinner
		// are cleared either way.
		houseAddress.refreshPending = false;
		if (houseAddress.refreshList != null) {
			houseAddress.refreshList.onRefreshComplete();
		}
	}
}
