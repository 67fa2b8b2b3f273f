/*
 * Looks up every view of a cart row once and tags the row with the holder, so ShoppingCarAdapter
 * can get it back when a row is recycled. The shop panel and bottom bar frame each merchant group.
 * The shop and product checkboxes and the edit and delete views are the ones the adapter tags with
 * a position and listens to.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;

/**
 * 购物车Item ViewHolder
 */
class ShoppingCarViewHolder {

	View shopPanel;
	
	View bottomBar;

	CheckBox shopCheck;

	TextView shopName;

	CheckBox productCheck;

	View invalidBadge;

	ImageView productImage;

	TextView productCount;

	TextView productName;

	PriceView totalPrice;

	PriceView productPrice;

	TextView editCount;

	View deleteButton;

	/**
	 * Private, so holders come only from create, which always sets the tag.
	 */
	private ShoppingCarViewHolder() {
	}

	public static ShoppingCarViewHolder create(View view) {
		ShoppingCarViewHolder holder = new ShoppingCarViewHolder();
		// Each id is looked up in the row inflated from listitem_shoppingcar by
		// ShoppingCarAdapter.
		holder.shopPanel = view.findViewById(R.id.shop_panles);
		holder.bottomBar = view.findViewById(R.id.bottom);
		holder.shopCheck = (CheckBox) view.findViewById(R.id.check_shop);
		holder.shopName = (TextView) view.findViewById(R.id.shop_name);
		holder.productCheck = (CheckBox) view.findViewById(R.id.check_product);
		holder.invalidBadge = view.findViewById(R.id.product_invalidate);
		holder.productImage = (ImageView) view.findViewById(R.id.product_image);
		holder.productCount = (TextView) view.findViewById(R.id.product_number);
		holder.productName = (TextView) view.findViewById(R.id.product_name);
		holder.totalPrice = (PriceView) view.findViewById(R.id.product_total);
		holder.productPrice = (PriceView) view.findViewById(R.id.product_price);
		holder.editCount = (TextView) view.findViewById(R.id.product_number_edit);
		holder.deleteButton = view.findViewById(R.id.product_delete);
		view.setTag(holder);
		return holder;
	}
}
