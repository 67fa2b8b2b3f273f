/*
 * Holds one evaluation row's views. bind looks them up once, resets the rating, attaches a text
 * watcher tied to this holder, and stores itself as the view's tag so the adapter can recover it
 * from recycled rows.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.MyRatingBar;

class EvaluateItemHolder {
	final OrderEvaluateActivity activity;
	ImageView productImage;
	TextView productName;
	MyRatingBar qualityRating;
	EditText contentEdit;

	EvaluateItemHolder(OrderEvaluateActivity activity) {
		this.activity = activity;
	}

	public void bind(View view) {
		productImage = (ImageView) view.findViewById(R.id.product_image);
		productName = (TextView) view.findViewById(R.id.product_name);
		qualityRating = (MyRatingBar) view.findViewById(R.id.product_quality);
		qualityRating.setRating(0);
		contentEdit = (EditText) view.findViewById(R.id.product_content);
		// One watcher per row, added once at bind time; because it reads the EditText's position
		// tag, it follows whichever product the recycled row shows.
		contentEdit.addTextChangedListener(new EvaluateTextWatcher(activity,
				this));
		view.setTag(this);
	}
}
