/*
 * Lists the contact screen's service groups as tappable names and highlights the one at the
 * activity's groupPosition. The activity owns all the state (groups, groupPosition, groupAdapter,
 * contactListView). A tap stores the new position, redraws this list and jumps the contact list to
 * that group's sort order.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.ServiceGroup;

class ContactGroupAdapter extends BaseAdapter implements OnClickListener {

	private LayoutInflater inflater;

	final ContactActivity contactActivity;

	public ContactGroupAdapter(ContactActivity contactActivity) {
		this.contactActivity = contactActivity;
		inflater = LayoutInflater.from(contactActivity);
	}

	@Override
	public int getCount() {
		// A null groups list shows as an empty list instead of throwing.
		return contactActivity.groups == null ? 0
				: contactActivity.groups.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		ContactGroupHolder holder = null;
		if (v == null) {
			// Only a fresh inflate builds a holder, and create stores it in the row's tag so
			// recycled rows can read it back below.
			v = inflater.inflate(R.layout.listitem_contact_group, null);
			holder = ContactGroupHolder.create(v);
		} else {
			holder = (ContactGroupHolder) v.getTag();
		}
		ServiceGroup group = contactActivity.groups
				.get(position);
		holder.nameView.setText(group.getGroupName());
		// Selection is set in both branches because a recycled row may still carry the previous
		// row's state.
		if (contactActivity.groupPosition == position) {
			holder.nameView.setSelected(true);
		} else {
			holder.nameView.setSelected(false);
		}
		// onClick reads this position back to find the tapped group.
		holder.nameView.setTag(Integer.valueOf(position));
		holder.nameView.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Raised before setSelection, so the flag is already set when the contact list scrolls.
		contactActivity.skipScrollUpdate = true;
		contactActivity.groupPosition = ((Integer) v.getTag()).intValue();
		contactActivity.groupAdapter.notifyDataSetChanged();
		ServiceGroup group = contactActivity.groups
				.get(contactActivity.groupPosition);
		// The group's sort order is used as a row index, so a group with sort order 12 brings row
		// 12 of the contact list into view.
		contactActivity.contactListView.setSelection(group.getSortOrder());
	}
}
