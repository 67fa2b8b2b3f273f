/*
 * Applies a carpool search page to SearchCarpoolActivity. A result is applied only if its request
 * id still equals activity.searchTime. A new search replaces the results, and an append page adds
 * to them. hasMore is set from the page size on success and from the append flag on failure.
 * Either way it clears loading and calls finishLoading, passing the error text on failure or the
 * no-results text on success.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.TopicListResponse;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class SearchCarpoolCallback implements ResponseCallback {
    final SearchCarpoolActivity activity;
    private final long requestId;
    private final boolean append;

    SearchCarpoolCallback(SearchCarpoolActivity a, long _requestId, boolean _append) {
        activity = a;
        requestId = _requestId;
        append = _append;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        // ignore results of an outdated search
        if (activity.isFinishing() || requestId != activity.searchTime) {
            return;
        }
        activity.loading = false;
        if (response == null || response.code != 0) {
            // A failed append keeps hasMore true so paging can be retried. A failed new search
            // sets it false.
            activity.hasMore = append;
            activity.showToastText(errMsg);
            activity.finishLoading(errMsg);
        } else {
            TopicListResponse resp = (TopicListResponse) response;
            if (activity.results == null) {
                activity.results = new ArrayList<>();
            }
            if (append) {
                activity.results.addAll(resp.topics);
            } else {
                // A new search clears earlier results before adding the new page.
                activity.results.clear();
                activity.results.addAll(resp.topics);
            }
            // An empty page or one of fewer than 10 results ends paging. Example: 10 results keep
            // hasMore true, 7 set it false.
            if (CollectionUtil.isEmpty(resp.topics) || resp.topics.size() < 10) {
                activity.hasMore = false;
            } else {
                activity.hasMore = true;
            }
            activity.adapter.notifyDataSetChanged();
            activity.finishLoading(activity.getString(R.string.carpool_search_none));
        }
    }
}
