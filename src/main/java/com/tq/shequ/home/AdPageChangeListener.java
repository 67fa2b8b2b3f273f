/*
 * Drives the ad carousel's timing and dot indicator. Each scroll event pushes the next auto-scroll
 * message back by three seconds, and each page selection moves the dot to that page.
 */
package com.tq.shequ.home;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class AdPageChangeListener implements OnPageChangeListener {

	final MainFragment fragment;
	
	AdPageChangeListener(MainFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Any scroll, by the user or by the timer, restarts the 3-second wait.
		fragment.handler.removeMessages(MainFragment.MSG_ID_SCROLL);
		// MainHandler advances the pager when this message fires, and the scroll that follows
		// brings control back here to schedule the next one, which keeps the auto-scroll running.
		fragment.handler.sendEmptyMessageDelayed(MainFragment.MSG_ID_SCROLL, 3000);
	}

	@Override
	public void onPageSelected(int position) {
		// The position passed in is what the pager reports; DotView gets it as given.
		fragment.dotView.setIndex(position);
	}
}
