/*
 * Feeds ChooseGardenActivity's garden list to a list view by reading activity.gardens on every
 * call, so the adapter must be notified after that list changes. Each row shows the garden's name
 * and address, drops its divider on the last row, and sends clicks on its item view to the
 * activity with the position tagged under R.id.position.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.Shop;

/**
 * 小区适配器
 */
class GardenAdapter extends BaseAdapter{
	
	final ChooseGardenActivity activity;
	
	GardenAdapter(ChooseGardenActivity activity){
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.gardens == null ? 0 : activity.gardens.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GardenViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_garden, null);
			holder = GardenViewHolder.bind(convertView);
		}else{
			holder = (GardenViewHolder)convertView.getTag();
		}
		
		// Every field is set again on each bind, because a recycled view still holds the text and
		// divider state of the garden it showed before.
		Shop garden = activity.gardens.get(position);
		holder.nameView.setText(garden.getName());
		holder.addressView.setText(garden.getAddr());
		if(position == activity.gardens.size()-1){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		holder.itemView.setTag(R.id.position, position);
		holder.itemView.setOnClickListener(activity);

		return convertView;
	}

}
