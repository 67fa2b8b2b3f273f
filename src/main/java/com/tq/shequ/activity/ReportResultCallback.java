/*
 * Handles the reply to submitting a report. It clears the loading indicator and the submitting
 * flag, then on code 0 opens the new report's detail by the returned id and closes the form;
 * otherwise it toasts the error. Nothing runs once the activity is finishing.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.IdResponse;
import com.tq.shequ.api.ResponseCallback;

class ReportResultCallback implements ResponseCallback {

	final CreateReportActivity activity;

	ReportResultCallback(CreateReportActivity act) {
		this.activity = act;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (!activity.isFinishing()) {
			activity.hideLoading();
			activity.submitting = false;
			if (response != null && response.code == 0) {
				IdResponse idResponse = (IdResponse) response;
				MyReportInfoActivity.start(activity, idResponse.itemId, 1);
				activity.finish();
			} else {
				activity.showToastText(errorMessage);
			}
		}
	}

}
