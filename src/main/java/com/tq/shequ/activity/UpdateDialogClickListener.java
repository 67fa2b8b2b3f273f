/*
 * Opens the download link from SettingActivity.updateInfo as a view intent when the update dialog
 * calls this listener, whichever button was pressed. It relies on UpdateCheckCallback having
 * stored that info before the dialog was shown.
 */
package com.tq.shequ.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.tq.utils.IntentUtils;

/**
 * 升级点击监听器
 *
 */
class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	UpdateDialogClickListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = IntentUtils.createViewIntent(activity.updateInfo.getDownloadLink());
		IntentUtils.startActivitySafely(activity, intent, 0);
	}

}
