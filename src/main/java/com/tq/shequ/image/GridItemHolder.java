/*
 * Caches a grid cell's picture view and select-icon view, and forces the picture to a square of
 * the given side.
 */
package com.tq.shequ.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tq.shequ.R;

class GridItemHolder {

	ImageView imageView;
	ImageView selectView;

	private GridItemHolder() {
	}

	public static GridItemHolder bind(View view, int itemSize) {

		GridItemHolder holder = new GridItemHolder();

		holder.imageView = (ImageView) view.findViewById(R.id.image_item);
		// The cast requires image_item to sit directly in a RelativeLayout; any other parent makes
		// it throw ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		layoutParams.width = itemSize;
		layoutParams.height = itemSize;
		holder.imageView.setLayoutParams(layoutParams);
		
		holder.selectView = (ImageView) view.findViewById(R.id.image_item_select);

		view.setTag(holder);

		return holder;
	}
}
