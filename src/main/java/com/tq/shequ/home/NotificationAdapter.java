/*
 * Lists the owner fragment's notifications, showing each message's content and formatted time,
 * with dividers marking the first and last rows. Tapping a row opens a detail screen chosen by the
 * message's business type. The list itself lives in the fragment, so the adapter shows changes to
 * it once refreshed.
 */
package com.tq.shequ.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.activity.MyReportInfoActivity;
import com.tq.shequ.activity.MySuggestionInfoActivity;
import com.tq.shequ.activity.OpenExpressActivity;
import com.tq.shequ.activity.mainten.MaintenInfoActivity;
import com.tq.shequ.model.Message2;
import com.tq.shequ.util.DateFormatUtil;

class NotificationAdapter extends BaseAdapter implements View.OnClickListener {

	final MessageFragment owner;

	NotificationAdapter(MessageFragment owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return owner.notifications == null ? 0 : owner.notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		// A recycled row carries the holder that NotificationViewHolder.create stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(owner.getActivity()).inflate(R.layout.listitem_msg_notification, null);
			holder = NotificationViewHolder.create(convertView);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}
		// With three items, row 0 shows the first and middle dividers, row 1 only the middle one
		// and row 2 only the end one; a single item shows first and end.
		if (position == 0) {
			holder.firstDivider.setVisibility(View.VISIBLE);
		} else {
			holder.firstDivider.setVisibility(View.GONE);
		}
		if (position == owner.notifications.size() - 1) {
			holder.endDivider.setVisibility(View.VISIBLE);
			holder.middleDivider.setVisibility(View.GONE);
		} else {
			holder.endDivider.setVisibility(View.GONE);
			holder.middleDivider.setVisibility(View.VISIBLE);
		}
		Message2 msg = (Message2) owner.notifications.get(position);
		holder.content.setText(msg.getContent());
		holder.time.setText(DateFormatUtil.formatDateTime(msg.getTime()));
		// The row's position is stored on the clickable item so onClick can find its message.
		holder.item.setTag(R.id.position, position);
		holder.item.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag(R.id.position);
		Message2 message = (Message2) owner.notifications.get(position);
		// Types 0, 1, 2 and 4 open a screen for the message's owner id; any other type does
		// nothing.
		switch (message.getBusinessType()) {
		case 0:
			MaintenInfoActivity.start(owner.getActivity(), message.getOwnerId());
			break;
		case 1:
			MySuggestionInfoActivity.start(owner.getActivity(), message.getOwnerId());
			break;
		case 2:
			OpenExpressActivity.launch(owner.getActivity(), message.getOwnerId());
			break;
		case 4:
			MyReportInfoActivity.start(owner.getActivity(), message.getOwnerId(), 1);
			break;
		}
	}
}
