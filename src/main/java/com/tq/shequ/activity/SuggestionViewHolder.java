/*
 * Finds a suggestion row's clickable item, content and time views once and stores itself as the
 * row's tag, which PublicSuggestionAdapter reads back when a row view is recycled.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 社区建议
 */
class SuggestionViewHolder {
	
	View listItemView;
	TextView contentView;
	TextView timeView;
		
	private SuggestionViewHolder(){}
	
	public static SuggestionViewHolder bind(View view){
		SuggestionViewHolder holder = new SuggestionViewHolder();
		holder.listItemView = view.findViewById(R.id.listitem);
		holder.contentView = (TextView) view.findViewById(R.id.content);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		view.setTag(holder);
		return holder;
	}

}
