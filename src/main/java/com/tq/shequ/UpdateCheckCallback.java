/*
 * Handles the version check response for ShequMainActivity. When the server reports a version, it
 * records has_update as true in the app preferences, stores the version on the activity and shows
 * a translucent update dialog whose two buttons go to the activity's own click listener. Otherwise
 * it records has_update as false and asks the activity to refresh its update tip.
 */
package com.tq.shequ;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ClientVersionResponse;
import com.tq.shequ.api.ResponseCallback;

class UpdateCheckCallback implements ResponseCallback {

	final ShequMainActivity activity;

	UpdateCheckCallback(ShequMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		// A finishing activity gets no dialog, and a null response leaves the stored flag
		// untouched.
		if (activity.isFinishing() || response == null) {
			return;
		}
		// The cast assumes every response passed here is a ClientVersionResponse; any other type
		// throws ClassCastException.
		ClientVersionResponse clientVersionResponse = (ClientVersionResponse) response;
		// A nonzero code and a missing version both count as no update.
		if (response.code == 0 && clientVersionResponse.version != null) {
			// commit writes the flag synchronously, before the dialog appears.
			ShequApplication.getInstance().getPrefs().edit().
					putBoolean("has_update", true).commit();
			activity.updateInfo = clientVersionResponse.version;
			View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_update_app, null);
			((TextView)view.findViewById(R.id.dialog_msg)).setText(clientVersionResponse.version.getDescription());
			view.findViewById(R.id.update_app_now).setOnClickListener(activity);
			view.findViewById(R.id.update_app_cancel).setOnClickListener(activity);
			activity.updateDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			activity.updateDialog.setContentView(view);
			activity.updateDialog.show();
		} else {
			ShequApplication.getInstance().getPrefs().edit().
					putBoolean("has_update", false).commit();
			activity.updateTipVisibility();
		}
	}
}
