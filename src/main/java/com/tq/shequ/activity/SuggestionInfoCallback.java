/*
 * Applies one page of a suggestion thread to MySuggestionInfoActivity. A first page (loadMore
 * false) replaces suggestionItems and a later page appends to it. The reply's newest question and
 * answer ids and its end flag are copied to the activity. Whatever the outcome, requesting is
 * cleared and the footer is updated with the error message.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.SuggestionInfoResponse;
import com.tq.shequ.model.Post;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class SuggestionInfoCallback implements ResponseCallback {
    final MySuggestionInfoActivity activity;
    private final boolean loadMore;

    SuggestionInfoCallback(MySuggestionInfoActivity activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing()) {
            return;
        }
        if (response != null && response.code == 0) {
            SuggestionInfoResponse resp = (SuggestionInfoResponse) response;
            if (activity.suggestionItems == null) {
                activity.suggestionItems = new ArrayList<Post>();
            }
            if (loadMore == false) {
                activity.suggestionItems.clear();
            }
            activity.suggestionItems.addAll(resp.answers);
            activity.lastAsk = resp.newQuestionId;
            activity.lastAnswer = resp.newAnswerId;
            // end becomes true when the reply's end field is 0, and any other value makes it
            // false.
            activity.end = (resp.end == 0);
            // A page of 10 or more answers sets hasMore, while fewer answers or none clear it.
            if (CollectionUtil.isEmpty(resp.answers) == false && resp.answers.size() >= 10) {
                activity.hasMore = true;
            } else {
                activity.hasMore = false;
            }
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errMsg);
        }

        activity.requesting = false;
        activity.updateFooter(errMsg);
        activity.updateFooterState();
        // On a failed reply end keeps its previous value, so updateEndState can still run here.
        if (activity.end) {
            activity.updateEndState();
        }
    }
}
