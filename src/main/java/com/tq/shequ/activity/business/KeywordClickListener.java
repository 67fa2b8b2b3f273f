/*
 * Puts the keyword captured at construction into the search box, then starts a search through the
 * activity reached via the adapter.
 */
package com.tq.shequ.activity.business;

import android.view.View;

class KeywordClickListener implements View.OnClickListener {

	final KeywordAdapter adapter;

	private final String keyword;

	KeywordClickListener(KeywordAdapter adapter, String keyword) {
		this.adapter = adapter;
		this.keyword = keyword;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.searchInput.setText(keyword);

		adapter.activity.submitSearch();
	}
}
