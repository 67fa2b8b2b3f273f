package com.tq.ui.widget.photoview;

import android.widget.ImageView;

/**
 * PhotoViewAttacher under the name the image pickers use; setZoomable turns zooming on or off.
 */
public class ImageZoomAttacher extends PhotoViewAttacher {

	public ImageZoomAttacher(ImageView imageView) {
		super(imageView);
	}

	public void setZoomable(boolean zoomable) {
		setEnabled(zoomable);
	}
}
