/*
 * Caches a city row's name and divider views and stores itself as the row's tag, so CityAdapter
 * can get it back from a recycled view without new lookups.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 城市ViewHolder
 */
class CityViewHolder {
	
	TextView nameView;
	View dividerView;
		
	private CityViewHolder(){}
	
	public static CityViewHolder bind(View view){
		CityViewHolder holder = new CityViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.city_name);
		holder.dividerView = view.findViewById(R.id.divider);
		view.setTag(holder);
		return holder;
	}

}
