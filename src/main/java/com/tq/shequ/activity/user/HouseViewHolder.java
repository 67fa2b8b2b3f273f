/*
 * Caches the four child views of an address row so that recycled rows skip findViewById.
 */
package com.tq.shequ.activity.user;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class HouseViewHolder {
	TextView gardenName;
	TextView houseAddressText;
	TextView editButton;
	View divider;

	private HouseViewHolder() {

	}

	/**
	 * Stores the holder as the view's tag, which HouseAdapter.getView casts back when the row is
	 * reused. The private constructor leaves this method as the only way to build a holder.
	 */
	public static HouseViewHolder bind(View view) {
		HouseViewHolder holder = new HouseViewHolder();
		holder.gardenName = (TextView) view.findViewById(R.id.garden_name);
		holder.houseAddressText = (TextView) view
				.findViewById(R.id.house_address);
		holder.editButton = (TextView) view.findViewById(R.id.house_edit);
		holder.divider = view.findViewById(R.id.divider);

		view.setTag(holder);
		return holder;
	}
}
