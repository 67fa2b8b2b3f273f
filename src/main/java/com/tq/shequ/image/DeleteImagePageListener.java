/*
 * Keeps the delete screen's header in step with the pager. On each page change it stores the new
 * position, rewrites the title and shows the check icon that matches whether that picture is
 * selected.
 */
package com.tq.shequ.image;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.tq.shequ.R;

class DeleteImagePageListener implements OnPageChangeListener {

	final DeleteImageActivity activity;

	DeleteImagePageListener(DeleteImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPosition = position;
		// The position is zero-based, so the third of five pictures shows 3 and 5.
		activity.titleView.setText(String.format(
				activity.getString(R.string.format_picture_hint),
				position + 1, activity.pictures.size()));
		
		if (activity.selectedIndices.indexOf(position) >= 0) {
			activity.menuView.setImageResource(R.drawable.action_check_c);
		} else {
			activity.menuView.setImageResource(R.drawable.action_check_n);
		}

	}

}
