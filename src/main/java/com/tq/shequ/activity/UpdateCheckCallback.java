/*
 * Handles the reply to SettingActivity's update check. It hides the loading indicator and clears
 * the updating flag. When a reply arrives, it records under the has_update preference whether an
 * update exists and rebuilds the popup menu. A successful reply with version info is stored and
 * offered in the update dialog; any other reply shows a no-update toast. No reply at all shows the
 * error text.
 */
package com.tq.shequ.activity;

import android.content.SharedPreferences;

import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ClientVersionResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * 检查更新回调
 */
class UpdateCheckCallback implements ResponseCallback {

	final SettingActivity activity;
	
	UpdateCheckCallback(SettingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if(activity.isFinishing()){
			return;
		}
		
		activity.hideLoading();
		activity.updating = false;
		
		if(response != null){
			ClientVersionResponse clientResponse = (ClientVersionResponse)response;
			SharedPreferences prefs = ShequApplication.getInstance().getPrefs();
			
			if(response.code == 0 && clientResponse.version != null){
				activity.updateInfo = clientResponse.version;
				activity.showUpdateDialog();
				prefs.edit().putBoolean("has_update", true).commit();
				activity.createPopupMenu();
			}else{
				activity.showToast(R.string.update_app_none);
				prefs.edit().putBoolean("has_update", false).commit();
				activity.createPopupMenu();
			}
		} else {
			activity.showToastText(errorMessage);
		}
	}

}
