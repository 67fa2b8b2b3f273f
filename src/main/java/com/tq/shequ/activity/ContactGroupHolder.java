/*
 * Caches a contact group row's name view and stores itself in the row's tag, so recycled rows skip
 * findViewById.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class ContactGroupHolder {

	TextView nameView;

	private ContactGroupHolder() {
	}

	public static ContactGroupHolder create(View v) {
		ContactGroupHolder holder = new ContactGroupHolder();
		holder.nameView = (TextView) v.findViewById(R.id.name);
		v.setTag(holder);
		return holder;
	}
}
