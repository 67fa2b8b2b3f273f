/*
 * Lists the products of the order on the order info screen, one row each with image, quantity,
 * name, unit price and line total. Rows reuse an OrderInfoItemHolder taken from the view tag. The
 * row count follows the activity's order and is zero while the order is null.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.util.UrlUtils;

class OrderInfoAdapter extends BaseAdapter implements View.OnClickListener {
	final OrderInfoActivity activity;

	public OrderInfoAdapter(OrderInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.order == null ? 0 : activity.order.getProducts().size();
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
		OrderInfoItemHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_order, null);
			holder = OrderInfoItemHolder.create(convertView);
		}else {
			holder = (OrderInfoItemHolder) convertView.getTag();
		}
		CartItem cartItem = (CartItem) activity.order.getProducts().get(position);
		if(cartItem.getImage() == null) {
			// A missing image still goes through the loader with a null path, so the activity's
			// display options decide what the recycled row shows.
			ImageLoader.getInstance().displayImage(null, holder.productImage, activity.imageOptions);
		}else {
			String url = UrlUtils.resolveUrl(cartItem.getImage().getPath());
			ImageLoader.getInstance().displayImage(url, holder.productImage, activity.imageOptions);
		}
		holder.productNumber.setText(
				String.format(activity.getString(R.string.product_number_format), cartItem.getQuantity()));
		holder.productName.setText(cartItem.getProductName());
		holder.productPrice.setPrice(cartItem.getPrivilegePrice());
		// The line total is the unit privilege price times the quantity; for example, 12 times 3
		// gives 36.
		holder.productTotal.setPrice(cartItem.getPrivilegePrice()*cartItem.getQuantity());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		//不点击跳转任何页面
	}

}
