/*
 * Runs the ad auto-scroll step: each message moves the pager one page forward, and
 * AdPageChangeListener reacts to that scroll by scheduling the next message.
 */
package com.tq.shequ.home;

import android.os.Handler;
import android.os.Message;

import com.tq.shequ.util.CollectionUtil;

class MainHandler extends Handler {
	final MainFragment fragment;

	MainHandler(MainFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// When the ad list is empty or the adapter is not yet built, the message is dropped, and
		// no new one follows, so the chain stops.
		if(!CollectionUtil.isEmpty(fragment.homeData.getAdList()) && fragment.adAdapter != null){
			fragment.adViewPager.setCurrentItem(fragment.adViewPager.getCurrentItem() + 1);
		}
	}
}
