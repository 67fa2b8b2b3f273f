/*
 * Looks up the views of a search result row once and keeps them in package-visible fields. It
 * stores itself as the row's tag, so SearchProductAdapter can get it back when a row is recycled.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;
import com.tq.shequ.view.RotateTextView;

/**
 * 商品搜索列表ViewHolder
 */
class SearchProductViewHolder {

	ImageView image;

	ImageView cartButton;

	TextView name;

	PriceView price;

	PriceView originalPrice;

	TextView shopName;

	RotateTextView stopSellBadge;

	/**
	 * Private, so holders come only from create, which always attaches the tag.
	 */
	private SearchProductViewHolder() {
	}

	/**
	 * 创建ViewHolder
	 */
	public static SearchProductViewHolder create(View convertView) {
		SearchProductViewHolder holder = new SearchProductViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.product_image);
		holder.cartButton = (ImageView) convertView.findViewById(R.id.shopping_car);
		holder.name = (TextView) convertView.findViewById(R.id.product_name);
		holder.price = (PriceView) convertView.findViewById(R.id.product_price);
		holder.originalPrice = (PriceView) convertView.findViewById(R.id.original_price);
		holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
		holder.stopSellBadge = (RotateTextView) convertView.findViewById(R.id.is_stop_sell);
		// Starts hidden; the adapter shows it only for status 2.
		holder.stopSellBadge.setVisibility(View.GONE);
		convertView.setTag(holder);
		return holder;
	}

}
