/*
 * Holds a product row's image, price and name views; create looks them up once and stores the
 * holder as the view tag, so a recycled row can reuse it.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;

class ProductViewHolder {
	// 图片
	ImageView image;
	// 价格
	PriceView price;
	// 商品名称
	TextView name;

	private ProductViewHolder() {
	}
	
	public static ProductViewHolder create(View view) {
		ProductViewHolder holder = new ProductViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.product_image);
		holder.price = (PriceView) view.findViewById(R.id.product_price);
		holder.name = (TextView) view.findViewById(R.id.product_name);
		view.setTag(holder);
		return holder;
	}
	
}
