/*
 * Renders HouseAddressActivity.addresses as rows with a name, an address and an edit button,
 * reading the activity's list directly, so the activity must call notifyDataSetChanged after each
 * change to it. Tapping edit copies the row's value and hint into the activity's gardenId and
 * gardenName, then asks the activity to show a dialog with the row's label.
 */
package com.tq.shequ.activity.user;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.FormFields;

class HouseAdapter extends BaseAdapter implements View.OnClickListener {
	final HouseAddressActivity houseAddress;

	HouseAdapter(HouseAddressActivity houseAddress) {
		this.houseAddress = houseAddress;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before the activity fills it.
		return houseAddress.addresses == null ? 0
				: houseAddress.addresses.size();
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
		View view = convertView;
		HouseViewHolder holder;
		// A recycled row already carries its holder as the view tag, set by HouseViewHolder.bind.
		if (view == null) {
			view = LayoutInflater.from(houseAddress).inflate(
					R.layout.listitem_house_address, null);
			holder = HouseViewHolder.bind(view);
		} else {
			holder = (HouseViewHolder) view.getTag();
		}

		FormFields address = houseAddress.addresses.get(position);
		holder.gardenName.setText(address.getHint());
		holder.houseAddressText.setText(address.getLabel());

		// The row index rides on the button under R.id.position, so the shared onClick can find
		// which address to edit.
		holder.editButton.setTag(R.id.position, Integer.valueOf(position));
		holder.editButton.setOnClickListener(this);
		// Rows form one card: a single row gets the two-sided background and no divider. With
		// three rows, row 0 gets the top background, row 1 plain white, and row 2 the bottom
		// background with its divider hidden.
		if (houseAddress.addresses.size() ==1) {
			view.setBackgroundResource(R.drawable.divider_white_two);
			holder.divider.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				view.setBackgroundResource(R.drawable.divider_white_top);
				holder.divider.setVisibility(View.VISIBLE);
			} else if (position == houseAddress.addresses.size() - 1) {
				holder.divider.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.divider_white_bottom);
			} else {
				view.setBackgroundColor(Color.WHITE);
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		view.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		// Only the edit button's id has a case, so a click on the whole row (the listener set in
		// getView) does nothing here.
		switch (view.getId()) {
		case R.id.house_edit: {
			int index = ((Integer) view.getTag(R.id.position)).intValue();
			FormFields item = houseAddress.addresses.get(index);
			houseAddress.gardenId = item.getValue();
			houseAddress.gardenName = item.getHint();
			houseAddress.showMessageDialog(item.getLabel());
			break;
		}
		}
	}
}
