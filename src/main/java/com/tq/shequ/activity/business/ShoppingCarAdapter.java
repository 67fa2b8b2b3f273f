/*
 * Binds ShoppingCarActivity.cartItems to cart rows. Consecutive items with the same
 * getMerchantName value form one shop group: the group's first row shows the shop header and shop
 * checkbox, and its last row shows the bottom bar. editMode switches status 0 rows between an edit
 * layout (quantity and delete) and a display layout (count, name, unit and total price). Checkbox
 * clicks flip the selection flags and ask the activity to refresh its summary, while edit and
 * delete clicks pass the row position to the activity. The grouping assumes each shop's items are
 * contiguous in cartItems.
 */
package com.tq.shequ.activity.business;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.util.UrlUtils;

class ShoppingCarAdapter extends BaseAdapter implements View.OnClickListener {

	final ShoppingCarActivity activity;

	ShoppingCarAdapter(ShoppingCarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Walks outward from position in both directions and stops at the first item with another
	 * merchant name, so only the run that contains position changes. E.g. names A,B,B,B,C with
	 * position 2 set indexes 1 to 3.
	 */
	private void setShopChecked(String shopId, int position, boolean checked) {
		int size = activity.cartItems.size();
		
		// 选择或取消同排序位置后商家商品
		for (int index = position; index < size; index++) {
			CartItem item = activity.cartItems.get(index);
			
			if (!item.getMerchantName().equals(shopId)) {
				break;
			}
			
			item.setSelected(checked);
		}
		
		// 选择或取消同排序位置前商家商品
		for (int index = position - 1; index >= 0; index--) {
			CartItem item = activity.cartItems.get(index);
			
			if (!item.getMerchantName().equals(shopId)) {
				break;
			}
			
			item.setSelected(checked);
		}
	}

	/**
	 * True when position opens its run: it is index 0, or the item before it has another merchant
	 * name.
	 */
	private boolean isShopStart(String shopId, int position) {
		int index = position - 1;
		
		return index < 0 || !activity.cartItems.get(index).getMerchantName().equals(shopId);
	}

	/**
	 * True when position closes its run: it is the last index, or the item after it has another
	 * merchant name.
	 */
	private boolean isShopEnd(String shopId, int position) {
		int index = position + 1;
		
		return index >= activity.cartItems.size() || !activity.cartItems.get(index).getMerchantName().equals(shopId);
	}

	@Override
	public int getCount() {
		return activity.cartItems == null ? 0 : activity.cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingCarViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_shoppingcar, null);
			holder = ShoppingCarViewHolder.create(convertView);
		} else {
			holder = (ShoppingCarViewHolder) convertView.getTag();
		}

		CartItem item = activity.cartItems.get(position);

		if (item.getImage() == null) {
			ImageLoader.getInstance().displayImage(null, holder.productImage, activity.imageOptions);
		} else {
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(item.getImage().getPath()), holder.productImage, activity.imageOptions);
		}

		// Only status 0 items get the edit controls in editMode; other items keep the display
		// layout.
		if (activity.editMode && item.getStatus() == 0) {
			holder.editCount.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.productCount.setVisibility(View.GONE);
			holder.productName.setVisibility(View.GONE);
			holder.productPrice.setVisibility(View.GONE);
			holder.totalPrice.setVisibility(View.GONE);

			holder.editCount.setText(String.valueOf(item.getQuantity()));

			holder.deleteButton.setTag(R.id.position, position);
			holder.editCount.setTag(R.id.position, position);
			holder.deleteButton.setOnClickListener(this);
			holder.editCount.setOnClickListener(this);
		} else {
			holder.editCount.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.productCount.setVisibility(View.VISIBLE);
			holder.productName.setVisibility(View.VISIBLE);
			holder.productPrice.setVisibility(View.VISIBLE);
			holder.totalPrice.setVisibility(View.VISIBLE);

			// The count text comes from the product_number_format string with the quantity.
			holder.productCount.setText(String.format(activity.getString(R.string.product_number_format), item.getQuantity()));
			holder.productName.setText(item.getProductName());
			holder.productPrice.setPrice(item.getPrivilegePrice());
			// The total is unit privilege price times quantity, e.g. 2.5 × 3 gives 7.5.
			holder.totalPrice.setPrice(item.getPrivilegePrice() * item.getQuantity());
		}

		// Status 0 rows get a checkbox that mirrors isSelected; any other status shows the invalid
		// badge and no checkbox.
		if (item.getStatus() == 0) {
			holder.invalidBadge.setVisibility(View.GONE);
			holder.productCheck.setVisibility(View.VISIBLE);

			if (item.isSelected()) {
				holder.productCheck.setChecked(true);
			} else {
				holder.productCheck.setChecked(false);
			}

			holder.productCheck.setTag(R.id.position, position);
			holder.productCheck.setOnClickListener(this);
		} else {
			holder.invalidBadge.setVisibility(View.VISIBLE);
			holder.productCheck.setVisibility(View.GONE);
		}

		if (isShopStart(item.getMerchantName(), position)) {
			holder.shopPanel.setVisibility(View.VISIBLE);

			// The merchant name value is the key passed to findShopById, and the returned shop is
			// used directly, so each group's key must match one of the activity's shops.
			Merchant shop = activity.findShopById(item.getMerchantName());
			
			holder.shopName.setText(shop.getMerchantName());
			
			if (shop.isExpanded()) {
				holder.shopCheck.setVisibility(View.VISIBLE);
				
				if (shop.isSelected()) {
					holder.shopCheck.setChecked(true);
				} else {
					holder.shopCheck.setChecked(false);
				}
			} else {
				// 隐藏，但保留位置
				holder.shopCheck.setVisibility(View.INVISIBLE);
			}

			// The tag and listener are set even when the checkbox is invisible.
			holder.shopCheck.setTag(R.id.position, position);
			holder.shopCheck.setOnClickListener(this);
		} else {
			holder.shopPanel.setVisibility(View.GONE);
		}

		// Logs merchant name, position and the start and end flags for each bound row.
		Log.d("XYZ", item.getMerchantName() + ":" + position + ":" + isShopStart(item.getMerchantName(), position) + ":" + isShopEnd(item.getMerchantName(), position));
		
		// The bottom bar appears only on the last row of a group.
		if (isShopEnd(item.getMerchantName(), position)) {
			holder.bottomBar.setVisibility(View.VISIBLE);
		} else {
			holder.bottomBar.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_shop: {
			// The shop checkbox sits on the group's first row, so position is that row;
			// setShopChecked still walks in both directions.
			int position = (Integer) v.getTag(R.id.position);
			CartItem item = activity.cartItems.get(position);
			Merchant shop = activity.findShopById(item.getMerchantName());
			// Toggles the shop flag and copies the new value to every item in its run, including
			// items whose status hides their own checkbox.
			if (shop.isSelected()) {
				shop.setSelected(false);
				setShopChecked(item.getMerchantName(), position, false);
			} else {
				shop.setSelected(true);
				setShopChecked(item.getMerchantName(), position, true);
			}

			activity.refreshSummary();
			break;
		}
		case R.id.check_product: {
			int position = (Integer) v.getTag(R.id.position);
			CartItem item = activity.cartItems.get(position);

			if (item.isSelected()) {
				item.setSelected(false);
			} else {
				item.setSelected(true);
			}

			activity.refreshSummary();
			break;
		}
		case R.id.product_number_edit:
			// Quantity editing is handed to the activity with the row position.
			activity.showQuantityDialog((Integer) v.getTag(R.id.position));
			break;
		case R.id.product_delete: {
			int position = (Integer) v.getTag(R.id.position);
			// Deletion passes a one-element id array.
			activity.deleteItems(new String[] { activity.cartItems.get(position).getId() });
			break;
		}
		}
	}

}
