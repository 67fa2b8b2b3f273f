/*
 * Finishes an asynchronous image load for one pager page by putting the bitmap into that page's
 * ImageView and attaching zoom handling whose listener is the adapter's PhotoViewActivity.
 */
package com.tq.shequ;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tq.ui.widget.photoview.PhotoViewAttacher;

class PhotoLoadListener implements ImageLoadingListener {
	final PhotoPagerAdapter adapter;
    private final ImageView imageView;
    
    PhotoLoadListener(PhotoPagerAdapter adapter, ImageView imageView) {
    	this.adapter = adapter;
    	this.imageView = imageView;
    }

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null parent means the adapter's destroyItem has already removed this page, so the late
		// result is dropped; failed or cancelled loads leave the placeholder image in place.
		if (imageView.getParent() != null){
			//加载完成后，显示缩放图像
			imageView.setImageBitmap(loadedImage);
			PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setListener(adapter.activity);
			attacher.setEnabled(true);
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
