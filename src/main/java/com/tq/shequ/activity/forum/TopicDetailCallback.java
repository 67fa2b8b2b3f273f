/*
 * Handles the result of an avatar change for TopicListActivity. On success the returned logo is
 * stored in UserSession, and its resolved URL is preloaded through ImageLoader with no listener.
 * On failure the server message is shown.
 */
package com.tq.shequ.activity.forum;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ChangeUserInfoResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.UrlUtils;

class TopicDetailCallback implements ResponseCallback {
	final TopicListActivity	activity;
	private final String	sid;

	TopicDetailCallback(TopicListActivity activity, String sid) {
		this.activity = activity;
		this.sid = sid;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		// If the activity is closing or the session that started the request is no longer current,
		// only the uploading flag is cleared; the loading indicator and panels are left as they
		// are.
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.uploading = false;
			return;
		}

		if (basic != null && basic.code == 0) {
			ChangeUserInfoResponse resp = (ChangeUserInfoResponse) basic;
			UserSession.setUserHead(resp.logo);
			ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(resp.logo), (ImageLoadingListener) null);
		} else {
			activity.showToastText(message);
		}
		// Runs for both outcomes, so the panels are redrawn with uploading cleared.
		activity.hideLoading();
		activity.uploading = false;
		activity.updatePanels();
	}
}
