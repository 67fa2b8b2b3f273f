/*
 * Holds one order detail row's image, quantity, name, unit price and total views. create finds
 * them once and stores the holder as the view's tag, so the adapter can reuse it for recycled
 * rows.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;

class OrderInfoItemHolder {
	// 图片
	ImageView productImage;
	// 数量
	TextView productNumber;
	// 商品名称
	TextView productName;
	// 商品单价
	PriceView productPrice;
	// 商品总价
	PriceView productTotal;

	private OrderInfoItemHolder() {
	}
	
	public static OrderInfoItemHolder create(View view) {
		OrderInfoItemHolder holder = new OrderInfoItemHolder();
		holder.productImage = (ImageView) view.findViewById(R.id.product_image);
		holder.productName = (TextView) view.findViewById(R.id.product_name);
		holder.productPrice = (PriceView) view.findViewById(R.id.product_price);
		holder.productNumber = (TextView) view.findViewById(R.id.product_number);
		holder.productTotal = (PriceView) view.findViewById(R.id.product_total);
		view.setTag(holder);
		return holder;
	}
	
}
