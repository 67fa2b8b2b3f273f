/*
 * Pages the guide screen through the views GuideActivity prebuilds in pageViews, with the page
 * count taken from the length of guideImages; it adds and removes those same view objects rather
 * than creating new ones.
 */
package com.tq.shequ;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
	final GuideActivity activity;
	
	GuidePagerAdapter(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// pageViews needs at least this many entries, or get(position) fails.
		return GuideActivity.guideImages.length;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		activity.viewPager.removeView((View) activity.pageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) activity.pageViews.get(position), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Returns the page view itself as the key, which isViewFromObject matches by identity.
		return activity.pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
