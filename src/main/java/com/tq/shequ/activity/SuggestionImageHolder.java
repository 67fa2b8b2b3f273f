/*
 * Caches a suggestion picture cell's image view and stores itself in the cell's tag so recycled
 * cells skip findViewById.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class SuggestionImageHolder {

	ImageView image;

	private SuggestionImageHolder() {
	}

	public static SuggestionImageHolder create(View v) {
		SuggestionImageHolder holder = new SuggestionImageHolder();
		holder.image = (ImageView) v.findViewById(R.id.image);
		v.setTag(holder);
		return holder;
	}

}
