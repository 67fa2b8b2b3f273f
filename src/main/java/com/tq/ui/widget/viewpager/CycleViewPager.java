package com.tq.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for a CyclePagerAdapter: starts in the middle of the adapter's virtual positions
 * (on real page 0), so it can be swiped both ways without end, and reports real page indexes to
 * its page change listener's onPageSelected.
 */
public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context) {
		super(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof CyclePagerAdapter) {
			setCurrentItem(((CyclePagerAdapter) adapter).getStartPosition(), false);
		}
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		if (listener == null) {
			super.setOnPageChangeListener(null);
			return;
		}
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				PagerAdapter adapter = getAdapter();
				listener.onPageSelected(adapter instanceof CyclePagerAdapter
						? ((CyclePagerAdapter) adapter).getRealPosition(position) : position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}
