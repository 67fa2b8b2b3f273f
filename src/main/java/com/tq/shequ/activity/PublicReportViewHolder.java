/*
 * Finds a complaint row's time, content and rounded image views once and stores itself as the
 * row's tag. PublicReportAdapter can then rebind recycled rows without repeating findViewById.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.ui.view.RoundImageView;

/**
 * 物业投诉ViewHolder
 */
class PublicReportViewHolder {
	
	TextView timeView;
	TextView contentView;
	RoundImageView imageView;
		
	private PublicReportViewHolder(){}
	
	public static PublicReportViewHolder bind(View view){
		PublicReportViewHolder holder = new PublicReportViewHolder();
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		holder.contentView = (TextView) view.findViewById(R.id.tv_content);
		holder.imageView = (RoundImageView) view.findViewById(R.id.image);
		view.setTag(holder);
		return holder;
	}

}
