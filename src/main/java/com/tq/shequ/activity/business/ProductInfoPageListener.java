package com.tq.shequ.activity.business;

import android.support.v4.view.ViewPager;

class ProductInfoPageListener implements ViewPager.OnPageChangeListener {
    final ProductInfoActivity activity;

    ProductInfoPageListener(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The selected page index is passed unchanged to the dot indicator.
        activity.dotView.setIndex(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
