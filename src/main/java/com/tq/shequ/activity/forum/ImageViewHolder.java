/*
 * Caches the ImageView with id R.id.image from an item view and stores the holder in that view's
 * tag, so a recycled view can return it through getTag().
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ImageViewHolder {
	ImageView	imageView;

	private ImageViewHolder() {
	}

	/**
	 * viewholder类绑定
	 * 
	 * @param view
	 *            item视图
	 * @return 绑定后的viewholder
	 */
	public static ImageViewHolder bind(View view) {
		ImageViewHolder vh = new ImageViewHolder();
		vh.imageView = (ImageView) view.findViewById(R.id.image);

		view.setTag(vh);
		return vh;
	}
}
