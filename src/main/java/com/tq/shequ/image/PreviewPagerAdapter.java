/*
 * Feeds PreviewActivity's pager: each position becomes a new ImageView that shows a placeholder
 * until the picture at that path loads from a file URL. The returned view is both the page and its
 * key, which destroyItem and isViewFromObject rely on. PreviewLoadListener adds zoom after the
 * load.
 */
package com.tq.shequ.image;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.R;
import com.tq.shequ.util.UrlUtils;

class PreviewPagerAdapter extends PagerAdapter {

	final PreviewActivity activity;

	PreviewPagerAdapter(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pictures.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public View createPage(ViewGroup container, int position) {
		String path = activity.pictures.get(position);

		ImageView imageView = new ImageView(container.getContext());
		imageView.setImageResource(R.drawable.default_picture_w);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view must be added to the container here, because the pager only keeps the returned
		// key and does not attach it.
		container.addView(imageView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		// Decoding is limited to half the screen on each side to save memory.
		ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl(path), new ImageViewAware(imageView),
				activity.imageOptions,
				new ImageSize(activity.screenHalfWidth,
						activity.screenHalfHeight),
				new PreviewLoadListener(this, imageView), null

		);

		return imageView;
	}

}
