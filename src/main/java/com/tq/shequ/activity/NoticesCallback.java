package com.tq.shequ.activity;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoticeListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Article;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * Handles one page of notices. gardenId is the garden the request was made for, and also the
 * cache key.
 */
class NoticesCallback implements ResponseCallback {
    final NoticesActivity activity;
    private final String gardenId;
    private final boolean loadMore;

    NoticesCallback(NoticesActivity activity, String gardenId, boolean loadMore) {
        this.activity = activity;
        this.gardenId = gardenId;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        // If the current garden no longer matches gardenId, the reply is dropped, so another
        // garden's notices never enter the list.
        if (activity.isFinishing() || gardenId.equals(ShequApplication.getInstance().getGardenId()) == false) {
            return;
        }

        if (response != null && response.code == 0) {
            NoticeListResponse noticeResponse = (NoticeListResponse) response;
            if (activity.items == null) {
                activity.items = new ArrayList<Article>();
            }

            // Appending keeps lastUpdateTime. A full refresh stamps a new time and replaces the
            // list.
            if (loadMore) {
                activity.items.addAll(noticeResponse.notices);
            } else {
                activity.lastUpdateTime = System.currentTimeMillis();
                activity.items.clear();
                activity.items.addAll(noticeResponse.notices);
            }

            // a full page means more may follow (3), otherwise everything is loaded (1)
            if (CollectionUtil.isEmpty(noticeResponse.notices) == false && noticeResponse.notices.size() >= 20) {
                // With a page size of 20, exactly 20 items sets 3 and 19 sets 1.
                activity.loadState = 3;
            } else {
                activity.loadState = 1;
            }
            // The whole accumulated list is cached under gardenId.
            CacheRegistry.getNoticeCache().save(activity.items, activity.lastUpdateTime, activity.loadState, gardenId);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errMsg);
        }

        // These run after both outcomes, so refresh and empty state always settle.
        activity.loading = false;
        activity.finishRefresh();
        activity.updateEmptyView();
        activity.updateLastUpdatedLabel();
    }
}
