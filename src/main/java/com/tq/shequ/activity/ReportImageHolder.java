/*
 * Caches a report picture cell's image view and stores itself in the cell's tag for reuse on
 * recycled views.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ReportImageHolder {

	ImageView image;

	private ReportImageHolder() {
	}

	public static ReportImageHolder create(View v) {
		ReportImageHolder holder = new ReportImageHolder();
		holder.image = (ImageView) v.findViewById(R.id.image);
		v.setTag(holder);
		return holder;
	}

}
