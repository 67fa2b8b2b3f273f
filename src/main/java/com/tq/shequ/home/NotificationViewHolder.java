/*
 * Caches one notification row's views and stores itself in the row's tag so a recycled row can
 * reuse it.
 */
package com.tq.shequ.home;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class NotificationViewHolder {
	TextView content;
	TextView time;
	View item;
	View firstDivider;
	View middleDivider;
	View endDivider;

	/**
	 * Instances come only from create.
	 */
	private NotificationViewHolder() {
	}

	public static NotificationViewHolder create(View v) {
		NotificationViewHolder holder = new NotificationViewHolder();
		holder.content = (TextView) v.findViewById(R.id.content);
		holder.time = (TextView) v.findViewById(R.id.time);
		holder.item = v.findViewById(R.id.listitem);
		holder.firstDivider = v.findViewById(R.id.first_divider);
		holder.middleDivider = v.findViewById(R.id.middle_divider);
		holder.endDivider = v.findViewById(R.id.end_divider);
		// NotificationAdapter reads this tag back when it is given a recycled view.
		v.setTag(holder);
		return holder;
	}
}
