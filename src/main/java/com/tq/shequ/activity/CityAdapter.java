/*
 * Feeds ChooseGardenActivity's city list to a list view by reading activity.cities directly on
 * each call instead of keeping a copy, so notifyDataSetChanged must follow any change to that
 * list. Each row shows the city's description, hides its divider on the last row, and sends clicks
 * to the activity with the row position tagged on the name view.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.Section;

/**
 * 城市适配器
 */
class CityAdapter extends BaseAdapter{
	
	final ChooseGardenActivity activity;
	
	CityAdapter(ChooseGardenActivity activity){
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.cities == null ? 0 : activity.cities.size();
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
		CityViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_city, null);
			holder = CityViewHolder.bind(convertView);
		}else{
			holder = (CityViewHolder)convertView.getTag();
		}
		
		Section city = activity.cities.get(position);
		holder.nameView.setText(city.getDescription());
		// With three cities, only the row at position 2 loses its divider; positions 0 and 1 keep
		// it visible, even when their views are recycled.
		if(position == activity.cities.size()-1){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		holder.nameView.setTag(R.id.position, position);
		holder.nameView.setOnClickListener(activity);
		
		return convertView;
	}
	
}
