/*
 * Applies the result of one feed page request to the fragment that sent it. The result is used
 * only while the fragment is not finished and the session id captured at request time is still
 * current; otherwise only the loading flag is cleared. A refresh replaces the list and stamps the
 * refresh time, an append extends it; in both cases the list, time and page state go to the feed
 * cache and the adapter redraws.
 */
package com.tq.shequ.home;

import android.view.View;

import com.tq.shequ.PrefsListCache;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteEventListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 动态加载回调
 *
 *
 */
class FeedLoadCallback implements ResponseCallback {

    final MessageFragment owner;
    /**
     * True when the request continued after the last loaded note rather than reloading from the
     * top.
     */
    private final boolean append;
    /**
     * Session id the request was sent with; checked again on arrival so a reply for an earlier
     * login is dropped.
     */
    private final String requestSid;

    FeedLoadCallback(MessageFragment owner, String requestSid, boolean append) {
        this.owner = owner;
        this.requestSid = requestSid;
        this.append = append;
    }

    @Override
    public void onResult(BasicResponse response, final String errorMessage) {
        if (!owner.isFinished() && UserSession.isCurrentSid(requestSid)) {
            if (response != null && response.code == 0) {
                NoteEventListResponse feedResponse = (NoteEventListResponse) response;
                if (owner.feeds == null) {
                    owner.feeds = new ArrayList<CommunityNote>();
                }
                if (!append) {
                    // 更新刷新按钮的时间
                    owner.feedLastUpdate = System.currentTimeMillis();
                    owner.feeds.clear();

                    // 只有刷新页面的时候，才更新红点
                    UserSession.updateFeedbackRemain(feedResponse.nowDate, 0);
                }

                owner.feeds.addAll(feedResponse.noteEvents);
                // A page shorter than the request size of 20 means nothing more to fetch: state 1
                // keeps pull-up off, state 3 lets updateFeedMode turn it on. Example: 20 notes
                // give 3, 12 or none give 1.
                if (CollectionUtil.isEmpty(feedResponse.noteEvents) || feedResponse.noteEvents.size() < 20) {
                    owner.feedPageState = 1;
                } else {
                    owner.feedPageState = 3;
                }
                PrefsListCache cache = UserSession.getFeedbackData();
                // feedLastUpdate is saved as it stands, so an append keeps the time of the last
                // full refresh.
                cache.save(owner.feeds, owner.feedLastUpdate, owner.feedPageState);
                owner.feedAdapter.notifyDataSetChanged();
            } else {
                // A failure is only toasted while the feed list is the visible tab.
                if (owner.feedList.getVisibility() == View.VISIBLE) {
                    owner.showToast(errorMessage);
                }
            }
            // The flag is cleared before updateFeedEmptyView runs, because that view shows the
            // no-data text only when no load is in flight.
            owner.feedLoading = false;
            owner.feedList.onRefreshComplete();
            owner.updateFeedMode();
            owner.updateFeedEmptyView();
            owner.updateFeedUpdateLabel();
        } else {
            owner.feedLoading = false;
        }
    }

}
