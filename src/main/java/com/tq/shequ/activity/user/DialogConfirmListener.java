/*
 * Routes a dialog button press to HouseAddressActivity.saveAddress whichever button was pressed,
 * and the activity holds all the state the save reads.
 */
package com.tq.shequ.activity.user;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	final HouseAddressActivity houseAddress;

	DialogConfirmListener(HouseAddressActivity houseAddress) {
		this.houseAddress = houseAddress;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		houseAddress.saveAddress();
	}
}
