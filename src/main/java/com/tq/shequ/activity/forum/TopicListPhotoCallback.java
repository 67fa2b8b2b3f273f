/*
 * Passes photos chosen in PhotoSourceDialog to TopicListActivity.uploadPhoto and supplies the
 * camera target file. It creates that file once and keeps it in the activity's photoFile, so the
 * saved state carries it. Cancelling does nothing.
 */
package com.tq.shequ.activity.forum;

import android.graphics.Bitmap;

import com.tq.utils.PickerListener;
import com.tq.shequ.util.CameraFileUtil;

import java.io.File;

class TopicListPhotoCallback implements PickerListener {

    final TopicListActivity activity;

    TopicListPhotoCallback(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        activity.uploadPhoto(bitmap);
    }

    @Override
    public File getTargetFile() {
        if (null == activity.photoFile) {
            activity.photoFile = CameraFileUtil.createCameraFile();
        }

        return activity.photoFile;
    }

}
