/*
 * Finishes a post submitted from MySuggestionInfoActivity. It clears committing and hides the
 * loading view, then toasts success and resets the input, or shows the error. In both cases it
 * then refreshes the input state and calls loadMore.
 */
package com.tq.shequ.activity;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class SuggestionCreateCallback implements ResponseCallback {
    final MySuggestionInfoActivity activity;

    SuggestionCreateCallback(MySuggestionInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing()) {
            return;
        }

        activity.committing = false;
        activity.hideLoading();
        if (response != null && response.code == 0) {
            activity.showToast(R.string.create_success);
            activity.resetInput();
        } else {
            activity.showToastText(errMsg);
        }
        activity.updateInputState();
        activity.loadMore();
    }
}
