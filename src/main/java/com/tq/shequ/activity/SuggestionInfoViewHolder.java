/*
 * Caches the content, type, time and image-layout views of one suggestion-detail row and stores
 * itself as the row's tag. SuggestionInfoAdapter2 can then rebind recycled rows, including their
 * image strip, without new findViewById calls.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

/**
 * 详细页面
 */
class SuggestionInfoViewHolder{
	
	TextView contentView;
	TextView typeView;
	TextView timeView;
	ImageLayout imageLayout;
		
	private SuggestionInfoViewHolder(){}
	
	public static SuggestionInfoViewHolder bind(View view){
		SuggestionInfoViewHolder holder = new SuggestionInfoViewHolder();
		holder.contentView = (TextView) view.findViewById(R.id.suggestion_content);
		holder.typeView = (TextView) view.findViewById(R.id.suggestion_type);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.imageLayout = (ImageLayout) view.findViewById(R.id.image_content);
		view.setTag(holder);
		return holder;
	}

}
