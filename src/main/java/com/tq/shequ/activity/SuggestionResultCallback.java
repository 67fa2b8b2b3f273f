/*
 * Handles the reply to creating a suggestion. The submitting flag and loading indicator are reset
 * first, so the form can be resubmitted after an error. On success it toasts, opens the detail by
 * the returned suggestionId and closes the form; on failure it toasts the server message.
 */
package com.tq.shequ.activity;

import com.tq.shequ.R;
import com.tq.shequ.api.AddSuggestionResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * SuggestionResultCallback
 * 
 * 新建意见成功后转发到意见详情
 * 
 */
class SuggestionResultCallback implements ResponseCallback {

	final CreateSuggestionActivity activity;

	SuggestionResultCallback(CreateSuggestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (!activity.isFinishing()) {
			activity.submitting = false;
			activity.hideLoading();
			if (response != null && response.code == 0) {
				AddSuggestionResponse resp = (AddSuggestionResponse) response;
				activity.showToast(R.string.create_success);
				SuggestionInfoActivity.start(activity, resp.suggestionId);
				activity.finish();
			} else {
				activity.showToastText(errorMessage);
			}
		}
	}

}
