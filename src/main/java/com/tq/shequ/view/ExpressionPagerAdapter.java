/*
 * Pager adapter over a fixed list of prebuilt page views; pages are attached to and detached from
 * the pager but never recreated.
 */
package com.tq.shequ.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

class ExpressionPagerAdapter extends PagerAdapter {
	private final ArrayList views;
	final EmojiPanel panel;
	
	ExpressionPagerAdapter(EmojiPanel panel, ArrayList views) {
		this.panel = panel;
		this.views = views;
	} 
	
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Adds the prebuilt page view for this position to the pager.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position));
		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// by identity.
		return views.get(position);
	}

	/**
	 * Only detaches the view; it stays in the list so instantiateItem can add it again.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
