package com.tq.ui.widget.viewpager;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for CycleViewPager. With more than one real page it reports a large number of virtual
 * positions, so the pager can be swiped on without end; getRealPosition maps a virtual position
 * back to a real page. Page views are made by createView and filled by populateItem (which calls
 * bindView) with the virtual position; views of destroyed pages are reused.
 */
public abstract class CyclePagerAdapter extends PagerAdapter {

	/** Virtual page count when there is more than one real page. */
	static final int CYCLE_COUNT = 100000;

	private final ArrayList<View> recycledViews = new ArrayList<View>();

	public abstract int getRealCount();

	public abstract int getRealPosition(int position);

	public abstract View createView();

	/**
	 * Fills a page view for a virtual position; calls bindView.
	 */
	public void populateItem(View view, int position) {
		bindView(view, position);
	}

	/**
	 * Fills a page view for a virtual position; empty by default.
	 */
	public void bindView(View view, int position) {
	}

	/** Re-fills all pages from the data. */
	public void notifyChanged() {
		notifyDataSetChanged();
	}

	/** Re-fills all pages from the data. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		return realCount > 1 ? CYCLE_COUNT : realCount;
	}

	/**
	 * A virtual position in the middle of the range that shows real page 0.
	 */
	int getStartPosition() {
		int realCount = getRealCount();
		if (realCount <= 1) {
			return 0;
		}
		int middle = getCount() / 2;
		return middle - middle % realCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = recycledViews.isEmpty() ? createView() : recycledViews.remove(recycledViews.size() - 1);
		populateItem(view, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is made again after a data change, so it shows the new data.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
