package com.tq.shequ;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class PhotoPageChangeListener implements OnPageChangeListener {
	final PhotoViewActivity activity;
	
	PhotoPageChangeListener(PhotoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The pager position is 0-based and the title is 1-based: position 0 of 5 pictures shows 1
		// and 5.
		activity.titleView.setText(String.format(activity.getString(
				R.string.format_picture_hint), arg0 + 1, activity.pictures.size()));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
