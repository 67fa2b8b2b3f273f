/*
 * Makes a preview page zoomable once its bitmap has loaded into the view. Started, failed and
 * cancelled loads are ignored, which leaves the placeholder as it is.
 */
package com.tq.shequ.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.ui.widget.photoview.ImageZoomAttacher;

class PreviewLoadListener implements ImageLoadingListener {

	final PreviewPagerAdapter owner;

	private final ImageView imageView;

	PreviewLoadListener(PreviewPagerAdapter owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The pager may already have dropped this page, and a view with no parent gets no zoom
		// handler.
		if (imageView.getParent() != null) {
			ImageZoomAttacher attacher = new ImageZoomAttacher(
					imageView);
			attacher.setZoomable(true);
			attacher.update();
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

}
