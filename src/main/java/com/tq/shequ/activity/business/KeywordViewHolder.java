/*
 * Caches the keyword TextView of a history row and stores itself as the row's tag, so
 * KeywordAdapter can get it back from recycled views.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 历史关键字列表ViewHolder
 */
class KeywordViewHolder {

	TextView keyword;

	private KeywordViewHolder() {
	}

	/**
	 * 创建ViewHolder
	 */
	public static KeywordViewHolder create(View convertView) {
		KeywordViewHolder holder = new KeywordViewHolder();
		holder.keyword = (TextView) convertView.findViewById(R.id.keyword);
		convertView.setTag(holder);
		return holder;
	}
}
