/*
 * Looks up a garden row's name, address, clickable item and divider views once and stores the
 * holder as the row's tag. GardenAdapter then reuses it for recycled rows instead of searching the
 * view tree again.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 小区ViewHolder
 */
class GardenViewHolder {
	
	TextView nameView;
	TextView addressView;
	View itemView;
	View dividerView;
		
	private GardenViewHolder(){}
	
	public static GardenViewHolder bind(View view){
		GardenViewHolder holder = new GardenViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.garden_name);
		holder.addressView = (TextView) view.findViewById(R.id.garden_address);
		holder.itemView = view.findViewById(R.id.garden_item);
		holder.dividerView = view.findViewById(R.id.divider);
		view.setTag(holder);
		return holder;
	}

}
