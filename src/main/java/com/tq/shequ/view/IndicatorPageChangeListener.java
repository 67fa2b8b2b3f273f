/*
 * Keeps the emoji panel's dot indicators in step with the pager: on each page selection the
 * previous dot goes back to d1 and the new one gets d2.
 */
package com.tq.shequ.view;

import android.support.v4.view.ViewPager;

import com.tq.shequ.R;

final class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {
	final EmojiPanel panel;
	/**
	 * Starts at 0 because setup draws the first dot with d2. Indicator children are added in page
	 * order, so position indexes them directly.
	 */
	private int currentPage = 0;

	IndicatorPageChangeListener(EmojiPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		panel.indicatorLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.d1);
		panel.indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.d2);
		
		currentPage = position;
	}
}
