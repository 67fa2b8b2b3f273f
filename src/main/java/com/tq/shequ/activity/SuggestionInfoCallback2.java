/*
 * Applies a suggestion-detail reply to SuggestionInfoActivity, either replacing the post list or,
 * when loadMore is set, appending another page. It also records the newest question and answer
 * ids, which the detail adapter uses for text colors, and decides whether more pages remain. On
 * success or failure, loading ends, the empty state is updated and the footer loading view is
 * hidden.
 */
package com.tq.shequ.activity;

import android.view.View;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.SuggestionInfoResponse;
import com.tq.shequ.model.Post;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 物业建议详情回调
 */
class SuggestionInfoCallback2 implements ResponseCallback {

	private final boolean loadMore;
	final SuggestionInfoActivity activity;

	SuggestionInfoCallback2(SuggestionInfoActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (activity.isFinishing()) {
			return;
		}

		if (response != null && response.code == 0) {
			SuggestionInfoResponse resp = (SuggestionInfoResponse) response;
			if (activity.suggestionItems == null) {
				activity.suggestionItems = new ArrayList<Post>();
			}
			if (!loadMore) {
				activity.suggestionItems.clear();
			}
			activity.suggestionItems.addAll(resp.answers);
			activity.lastAsk = resp.newQuestionId;
			activity.lastAnswer = resp.newAnswerId;

			// A page of fewer than 10 posts is treated as the last one. For example, 7 posts turns
			// loadMore off, while 10 keeps it on.
			if (CollectionUtil.isEmpty(resp.answers)
					|| resp.answers.size() < 10) {
				activity.loadMore = false;
			} else {
				activity.loadMore = true;
			}

			activity.adapter.notifyDataSetChanged();
		} else {
			activity.showToastText(errorMessage);
		}

		activity.loading = false;
		activity.updateEmptyState(errorMessage);
		activity.footerLoading.setVisibility(View.GONE);
	}

}
