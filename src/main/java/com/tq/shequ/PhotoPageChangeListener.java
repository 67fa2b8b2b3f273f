/*
 * Updates PhotoViewActivity's title when the pager selects a page; the other callbacks do nothing.
 */
package com.tq.shequ;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class PhotoPageChangeListener implements OnPageChangeListener {
	final PhotoViewActivity activity;
	
	PhotoPageChangeListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Passes a 1-based index: position 0 of five pictures formats with 1 and 5.
		activity.titleView.setText(String.format(activity.getString(
				R.string.format_picture_hint), position + 1, activity.pictures.size()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
