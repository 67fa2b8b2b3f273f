/*
 * Holds a row's map-name text view and stores itself as the view's tag, so a recycled row can hand
 * it back without another lookup.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 地图
 */
class MapNameViewHolder{
	
	TextView mapNameView;
		
	private MapNameViewHolder(){}
	
	public static MapNameViewHolder bind(View view){
		MapNameViewHolder holder = new MapNameViewHolder();
		holder.mapNameView = (TextView) view.findViewById(R.id.map_name);
		view.setTag(holder);
		return holder;
	}

}
