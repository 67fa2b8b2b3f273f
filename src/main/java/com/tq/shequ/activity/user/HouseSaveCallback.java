/*
 * Applies a successful save of one house address to HouseAddressActivity's list, then stores the
 * list in UserSession and redraws it; a failure shows the server message. The loading view is
 * hidden after either outcome, but not when the reply is dropped as stale.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FormFields;

class HouseSaveCallback implements ResponseCallback {
	final HouseAddressActivity houseAddress;

	HouseSaveCallback(HouseAddressActivity houseAddress, String requestSid,
			FormFields house) {
		this.houseAddress = houseAddress;
		this.requestSid = requestSid;
		this.house = house;
	}

	private final String requestSid;
	private final FormFields house;

	@Override
	public void onResult(BasicResponse response, String errMessage) {
		String currentSid = UserSession.getSid();
		if (houseAddress.isFinishing() || !requestSid.equals(currentSid)) {
			return;
		}

		if (response != null && response.code == 0) {
			boolean modified = false;
			// Entries are matched by getValue. With values [A, B], saving B replaces B's label in
			// place, while saving C gives [C, A, B].
			int len = houseAddress.addresses.size();
			for (int i = 0; i < len; ++i) {
				if (house.getValue().equals(
						houseAddress.addresses.get(i).getValue())) {
					houseAddress.addresses.get(i).setLabel(house.getLabel());
					modified = true;
					break;
				}
			}

			if (!modified) {
				houseAddress.addresses.add(0, house);
			}
			UserSession.setHouseList(houseAddress.addresses);
			houseAddress.adapter.notifyDataSetChanged();
			houseAddress.updateEmptyView();
		} else {
			houseAddress.showToastText(errMessage);
		}

		houseAddress.hideLoading();
	}
}
