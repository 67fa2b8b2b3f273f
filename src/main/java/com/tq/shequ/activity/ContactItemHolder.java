/*
 * Caches the row container, name view and call button of a contact item row. It stores itself as
 * the row's tag so an adapter can reach these views from a recycled row without searching again.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class ContactItemHolder {

	ImageView callButton;
	TextView nameView;
	View listItem;

	private ContactItemHolder() {
	}

	public static ContactItemHolder create(View v) {
		ContactItemHolder holder = new ContactItemHolder();
		holder.listItem = v.findViewById(R.id.listitem);
		holder.nameView = (TextView) v.findViewById(R.id.contact_name);
		holder.callButton = (ImageView) v.findViewById(R.id.contact_call);
		v.setTag(holder);
		return holder;
	}
}
