/*
 * Shows ContactActivity's contacts with sticky group headers and handles row clicks itself. Rows
 * and headers both read activity.contacts by position. A header's id is the contact's sort order,
 * so neighbouring contacts with equal sort order share one header, whose title comes from
 * activity.groups. Tapping a row opens the contact's details. Tapping its call button stores the
 * number on the activity and asks for confirmation, with the activity passed as the dialog
 * listener.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.Service;
import com.tq.shequ.model.ServiceGroup;
import com.tq.ui.widget.listview.stickyheader.StickyHeaderAdapter;

/**
 * 常用电话适配器
 */
class ContactAdapter extends BaseAdapter implements OnClickListener, StickyHeaderAdapter {

	private LayoutInflater inflater;
	final ContactActivity activity;

	public ContactAdapter(ContactActivity context) {
		activity = context;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public long getHeaderId(int position) {
		Service contact = activity.contacts.get(position);
		return contact.getSortOrder();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ContactGroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_contact_header,
					null);
			holder = ContactGroupHolder.create(convertView);
		} else {
			holder = (ContactGroupHolder) convertView.getTag();
		}

		Service contact = activity.contacts.get(position);
		// Sort order is also used as an index into groups. It must be between 0 and
		// groups.size() - 1.
		ServiceGroup group = activity.groups.get(contact.getSortOrder());
		holder.nameView.setText(group.getGroupName());

		return convertView;
	}

	@Override
	public int getCount() {
		return activity.contacts == null ? 0 : activity.contacts.size();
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
		ContactItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_contact, null);
			holder = ContactItemHolder.create(convertView);
		} else {
			holder = (ContactItemHolder) convertView.getTag();
		}

		Service phone = activity.contacts.get(position);
		holder.nameView.setText(phone.getTitle());

		// Both the row and its call button carry the position, because onClick only receives the
		// clicked view and needs the position to find the contact again.
		holder.listItem.setTag(R.id.position, position);
		holder.callButton.setTag(R.id.position, position);

		holder.listItem.setOnClickListener(this);
		holder.callButton.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		Service contact = activity.contacts.get(position);

		// The clicked view's id picks the action: the row opens ContactInfoActivity and the call
		// button starts the dial confirmation. Any other id does nothing.
		switch (v.getId()) {
		case R.id.listitem:
			ContactInfoActivity.start(activity, contact);
			break;
		case R.id.contact_call:
			// The number is stored on the activity before the dialog opens, and that same activity
			// is passed as the dialog's listener.
			activity.dialPhone = contact.getPhone();

			activity.showConfirmDialog(String.format(
					activity.getString(R.string.format_dial_confirm),
					activity.dialPhone), activity);

			break;
		}
	}

}
