/*
 * Handles the server reply to an avatar upload started by UserDetailActivity. A reply is dropped
 * when the activity is closing or the session id has changed since the request. Otherwise it
 * updates the stored head image and the on-screen avatar on success, or shows the error text on
 * failure.
 */
package com.tq.shequ.activity.user;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ChangeUserInfoResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.UrlUtils;

class AvatarUploadCallback implements ResponseCallback {

	final UserDetailActivity activity;
	/**
	 * Session id taken when the request was sent; it is compared with the current session so a
	 * reply from an earlier login is not applied.
	 */
	private final String requestSid;
	/**
	 * The local bitmap that was uploaded; it is shown at once on success instead of downloading
	 * the server copy.
	 */
	private final Bitmap bitmap;
	
	AvatarUploadCallback(UserDetailActivity activity, String requestSid, Bitmap bitmap) {
		this.activity=activity;
		this.requestSid=requestSid;
		this.bitmap=bitmap;
	}
	
	@Override
	public void onResult(BasicResponse response, String errMsg) {
		if(activity.isFinishing() || !UserSession.isCurrentSid(requestSid)) {
			// The flag is cleared even for an ignored reply, so the activity can start another
			// upload.
			activity.uploading=false;
			return;
		}
		
		activity.uploading=false;
		activity.hideLoading();
		if(response!=null && response.code==0) {
			ChangeUserInfoResponse rsp=(ChangeUserInfoResponse)response;
			UserSession.setUserHead(rsp.logo);
			// After a successful upload the avatar becomes clickable, with the activity as its
			// listener.
			activity.avatarImage.setImageBitmap(bitmap);
			activity.avatarImage.setOnClickListener(activity);
			// Loads the new server logo with no listener, only so the image loader caches it for
			// later screens.
			ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(rsp.logo), (ImageLoadingListener) null);
		} else {
			activity.showToastText(errMsg);
		}
	}
}
