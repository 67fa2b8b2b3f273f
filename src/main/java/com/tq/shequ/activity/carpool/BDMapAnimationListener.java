package com.tq.shequ.activity.carpool;

import android.view.View;
import android.view.animation.Animation;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * Once the pin animation ends, shows the popup and reverse-geocodes target. The result
 * arrives through the mSearch listener.
 */
class BDMapAnimationListener implements Animation.AnimationListener {
	
	final BDMapActivity mapActivity;
	
	BDMapAnimationListener(BDMapActivity bdMapActivity) {
		mapActivity = bdMapActivity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mapActivity.mBusi_pop.setVisibility(View.VISIBLE);
		mapActivity.mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapActivity.target));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
