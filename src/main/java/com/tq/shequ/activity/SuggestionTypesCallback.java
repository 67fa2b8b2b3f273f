/*
 * Fills the suggestion form's type list from the server reply or toasts the error. Either way it
 * clears loadingTypes and calls updateLoadingState. Replies that arrive once the activity is
 * finishing are ignored.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.SuggestionTypeResponse;
import com.tq.shequ.model.ServiceType;

import java.util.ArrayList;

class SuggestionTypesCallback implements ResponseCallback {

	final CreateSuggestionActivity activity;

	SuggestionTypesCallback(CreateSuggestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (!activity.isFinishing()) {
			activity.loadingTypes = false;
			if (response != null && response.code == 0) {
				SuggestionTypeResponse rs = (SuggestionTypeResponse) response;
				if (activity.typeList == null) {
					activity.typeList = new ArrayList<ServiceType>();
				}
				// Clearing first makes a repeated load replace the types instead of appending
				// duplicates.
				activity.typeList.clear();
				activity.typeList.addAll(rs.suggestionTypes);
			} else {
				activity.showToastText(errorMessage);
			}
			activity.updateLoadingState();
		}
	}

}
