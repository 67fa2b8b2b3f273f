/*
 * On pull-to-refresh it closes the refresh indicator at once, then asks the product screen to
 * request its data again.
 */
package com.tq.shequ.activity.business;

import com.tq.ui.widget.refreshable.OnRefreshListener;
import com.tq.ui.widget.refreshable.RefreshView;

class ProductInfoRefreshListener implements OnRefreshListener{
    final ProductInfoActivity activity;

    ProductInfoRefreshListener(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshView refreshView) {
        refreshView.onRefreshComplete();
        activity.requestData();
    }
}
