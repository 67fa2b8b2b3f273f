/*
 * Caches the views of one order list row, including the thumbnail layout and the evaluate button,
 * and tags the row view with the holder for reuse.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;
import com.tq.shequ.view.PriceView;

class OrderItemHolder {
	View listItem;
	TextView shopName;
	TextView statusText;
	ImageLayout images;
	TextView productName;
	PriceView total;
	View evaluateButton;

	private OrderItemHolder() {
	}
	
	/**
	 * padding is the left indent for the product name. OrderAdapter passes one thumbnail width
	 * plus the margin, so the name starts after the first image.
	 */
	public static OrderItemHolder create(View view, int padding) {
		OrderItemHolder holder = new OrderItemHolder();
		holder.listItem = view.findViewById(R.id.listitem);
		holder.shopName = (TextView) view.findViewById(R.id.shop_name);
		holder.statusText = (TextView) view.findViewById(R.id.order_status);
		holder.images = (ImageLayout) view.findViewById(R.id.image_content);
		holder.productName = (TextView) view.findViewById(R.id.product_name);
		holder.productName.setPadding(padding, 0,0,0);
		holder.total = (PriceView) view.findViewById(R.id.shop_total);
		holder.evaluateButton = view.findViewById(R.id.business_evaluate);
		view.setTag(holder);
		return holder;
	}	
}
