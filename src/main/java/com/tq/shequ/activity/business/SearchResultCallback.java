/*
 * Applies a product search response to SearchProductActivity. It replaces productList or appends
 * to it, sets the paging state from the page size, may add a header naming special items, and then
 * notifies the adapter. Replies from superseded requests are ignored by comparing requestId with
 * the activity's searchTime.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.SearchProductResponse;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class SearchResultCallback implements ResponseCallback {

	final SearchProductActivity activity;

	private final long requestId;

	private final boolean append;

	SearchResultCallback(SearchProductActivity activity, long requestId, boolean append) {
		this.activity = activity;
		this.requestId = requestId;
		this.append = append;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		// Stale replies still clear searching, but they skip the list update and refreshState.
		if (activity.isFinishing() || requestId != activity.searchTime) {
			activity.searching = false;
			return;
		}

		if (response != null && response.code == 0) {
			SearchProductResponse searchResponse = (SearchProductResponse) response;

			if (activity.productList == null) {
				activity.productList = new ArrayList<Commodity>();
			}

			if (!append) { // 不是拉取数据，直接清空
				activity.productList.clear();
			}

			// When append is true, the new page is added after the rows already loaded.
			activity.productList.addAll(searchResponse.products);

			// 未拉取到数据表示没有数据了
			if (CollectionUtil.isEmpty(searchResponse.products) || searchResponse.products.size() < 10) {
				activity.pagingState = 4;
			} else {
				activity.pagingState = 3;
			}

			// Only type 1 searches that have special items get the header.
			if (activity.searchType == 1) {
				if (activity.hasSpecialItems()) {
					activity.productListView.addHeaderView(activity.getHeaderView());
					// The header text is built from the whole accumulated productList, not only
					// this page.
					activity.extraText = activity.joinSpecialNames(activity.productList);
					activity.headerText.setText(activity.extraText);

					activity.headerText.setSelected(true);
				}
			}

			activity.productAdapter.notifyDataSetChanged();
		} else {
			activity.showToastText(reason);
		}

		// Runs after both success and failure, followed by refreshState with the search-error
		// string.
		activity.searching = false;
		activity.refreshState(activity.getResources().getString(R.string.product_search_error));
	}
}
