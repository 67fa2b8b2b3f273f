/*
 * Handles the image load for PhotoViewSingleActivity: when the bitmap arrives it goes into the
 * activity's photoView, which then gets zoom handling that reports to the same activity.
 */
package com.tq.shequ;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.ui.widget.photoview.PhotoViewAttacher;

class PhotoSingleLoadListener implements ImageLoadingListener {
	final PhotoViewSingleActivity activity;
    
	PhotoSingleLoadListener(PhotoViewSingleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		//加载完成后，显示缩放图像
		activity.photoView.setImageBitmap(loadedImage);
		PhotoViewAttacher attacher = new PhotoViewAttacher(activity.photoView);
		attacher.setListener(activity);
		attacher.setEnabled(true);
		attacher.update();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
}
