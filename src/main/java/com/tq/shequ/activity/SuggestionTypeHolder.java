/*
 * Caches a suggestion type row's name view and selection image, storing itself in the row's tag so
 * the adapter can reuse them on recycled rows.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class SuggestionTypeHolder {

	TextView nameView;
	ImageView selectImage;

	private SuggestionTypeHolder() {
	}

	public static SuggestionTypeHolder create(View v) {
		SuggestionTypeHolder holder = new SuggestionTypeHolder();
		holder.nameView = (TextView) v.findViewById(R.id.suggestion_type_name);
		holder.selectImage = (ImageView) v.findViewById(R.id.select_image);
		v.setTag(holder);
		return holder;
	}
}
