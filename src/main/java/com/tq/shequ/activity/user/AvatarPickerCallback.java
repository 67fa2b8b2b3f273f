/*
 * Forwards avatar picker events to UserDetailActivity: a finished image goes to its upload method,
 * and the camera target file is created lazily and kept on the activity.
 */
package com.tq.shequ.activity.user;

import android.graphics.Bitmap;

import com.tq.utils.PickerListener;
import com.tq.shequ.util.CameraFileUtil;

import java.io.File;

class AvatarPickerCallback implements PickerListener {

	final UserDetailActivity activity;
	
	/**
	 * The activity is shared with the picker flow, which reads and writes its photoFile field.
	 */
	AvatarPickerCallback(UserDetailActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onImageReady(Bitmap image) {
		activity.uploadAvatar(image);
	}

	@Override
	public File getTargetFile() {
		// The file is created only once, so later picks reuse the same target file.
		if(activity.photoFile==null) {
			activity.photoFile = CameraFileUtil.createCameraFile();
		}
		return activity.photoFile;
	}
}
