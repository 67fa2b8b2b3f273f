/*
 * Keeps the product screen's dot indicator in step with the image pager by passing each newly
 * selected page position to it; scroll and scroll-state events are ignored.
 */
package com.tq.shequ.activity.business;

import android.support.v4.view.ViewPager;

class ProductInfoPageListener implements ViewPager.OnPageChangeListener {
    final ProductInfoActivity activity;

    ProductInfoPageListener(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.dotView.setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
