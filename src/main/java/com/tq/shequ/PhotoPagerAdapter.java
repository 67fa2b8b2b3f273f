/*
 * Supplies one page per entry of the activity's pictures list, building a new ImageView for each
 * page as it is requested and removing it on destroy. Each view shows a placeholder at once and
 * starts a network load, and its PhotoLoadListener swaps in the bitmap later.
 */
package com.tq.shequ;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.UrlUtils;

class PhotoPagerAdapter extends PagerAdapter {
	final PhotoViewActivity activity;
	
	PhotoPagerAdapter(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pictures.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPhotoView(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public View createPhotoView(final ViewGroup container, int position){
		Image image = (Image) activity.pictures.get(position);
		//使用加载网络图片
		ImageView imageView = new ImageView(container.getContext());
		
		imageView.setImageResource(R.drawable.default_picture_w);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setTag(image.getPath());
		// The view is added before loading starts because PhotoLoadListener checks getParent to
		// tell whether the page is still shown.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(image.getPath()), new PhotoLoadListener(this, imageView));
		
		return imageView;
	}
}
