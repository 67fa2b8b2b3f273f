/*
 * Caches the views of one deal row: image, name, current and original price, shop name, cart
 * button and sale text. create finds each view once and stores the holder as the view's tag, which
 * ProductAdapter reads back for recycled rows. ProductAdapter.onClick switches on the cart
 * button's id.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;

class ProductDealViewHolder {

	ImageView image;
	TextView name;
	PriceView price;
	PriceView originalPrice;
	TextView shopName;
	ImageView shopCar;
	TextView productSale;

	private ProductDealViewHolder() {
	}
	
	public static ProductDealViewHolder create(View view) {
		ProductDealViewHolder holder = new ProductDealViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.product_image);
		holder.name = (TextView) view.findViewById(R.id.product_name);
		holder.price = (PriceView) view.findViewById(R.id.product_price);
		holder.originalPrice = (PriceView) view.findViewById(R.id.original_price);
		holder.shopName = (TextView) view.findViewById(R.id.shop_name);
		holder.shopCar = (ImageView) view.findViewById(R.id.shopping_car);
		holder.productSale = (TextView) view.findViewById(R.id.product_sale);
		view.setTag(holder);
		return holder;
	}
	
}
