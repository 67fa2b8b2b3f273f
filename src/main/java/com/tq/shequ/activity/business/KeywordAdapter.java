/*
 * Binds the search activity's keyword history to list rows. Each row shows one history string and
 * gets a KeywordClickListener that runs that keyword as a search. The row count follows
 * searchHistory's size, and is zero while it is null.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;

/**
 * 历史关键字列表适配
 */
class KeywordAdapter extends BaseAdapter {

	final SearchProductActivity activity;

	KeywordAdapter(SearchProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.searchHistory == null ? 0 : activity.searchHistory.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read straight from activity.searchHistory, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_key, null);
			holder = KeywordViewHolder.create(convertView);
		} else {
			// Recycled rows carry their holder in the view tag, which KeywordViewHolder.create
			// sets.
			holder = (KeywordViewHolder) convertView.getTag();
		}

		String word = (String) activity.searchHistory.get(position);
		holder.keyword.setText(word);

		// A new listener on each bind, so a recycled row searches for the word it now shows.
		convertView.setOnClickListener(new KeywordClickListener(this, word));

		return convertView;
	}
}
