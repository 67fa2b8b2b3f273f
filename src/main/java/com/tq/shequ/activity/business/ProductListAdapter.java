/*
 * Binds ProductListActivity.products to product rows through ProductListViewHolder: name, both
 * prices, merchant, first image, a badge and a cart button that depend on status. The adapter is
 * also the click listener for the row and the cart button. Each of these views stores its list
 * position under R.id.position, and onClick uses the view id to choose between adding to the cart
 * and opening the product details.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;

/**
 * 一般商品列表适配器
 */
class ProductListAdapter extends BaseAdapter implements View.OnClickListener {

	final ProductListActivity activity;

	ProductListAdapter(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.products == null ? 0 : activity.products.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read by position from activity.products directly; no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductListViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_product, null);
			holder = ProductListViewHolder.create(convertView);
		} else {
			holder = (ProductListViewHolder) convertView.getTag();
		}

		// position stays within products because getCount reports its size.
		Commodity product = activity.products.get(position);
		holder.name.setText(product.getName());
		holder.price.setPrice(product.getPrivilegePrice());
		holder.originalPrice.setPrice(product.getOriginalPrice());
		
		// A zero original price hides that view and any other value shows it; both branches set
		// visibility because rows are recycled.
		if(product.getOriginalPrice() == 0.0) {
			holder.originalPrice.setVisibility(View.GONE);
		}else {
			holder.originalPrice.setVisibility(View.VISIBLE);
		}

		holder.shopName.setText(product.getMerchantName());

		// Only the first image is shown. With none, a null URL is still passed, so the loader
		// still handles this ImageView.
		if (CollectionUtil.isEmpty(product.getImages())) {
			ImageLoader.getInstance().displayImage(null, holder.image, activity.imageOptions);
		} else {
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(((Image) product.getImages().get(0)).getPath()), holder.image, activity.imageOptions);
		}

		// Status 2 shows the badge and any other status hides it; only status 0 gets a cart
		// button.
		if (product.getStatus() == 2) {
			holder.stopSellBadge.setVisibility(View.VISIBLE);
		} else {
			holder.stopSellBadge.setVisibility(View.GONE);
		}

		if (product.getStatus() == 0) {
			holder.cartButton.setVisibility(View.VISIBLE);
			// onClick reads this tag back; unboxing a missing tag there would throw.
			holder.cartButton.setTag(R.id.position, position);
			holder.cartButton.setOnClickListener(this);
		} else {
			holder.cartButton.setVisibility(View.GONE);
		}

		convertView.setTag(R.id.position, position);
		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// getView sets this tag on both the row and the cart button.
		int position = (Integer) v.getTag(R.id.position);

		// The cart button is recognised by its id; any other clicked view is treated as the row.
		if (v.getId() == R.id.shopping_car) {
			activity.addToCart(activity.products.get(position).getId(), v);
		} else {
			ProductInfoActivity.start(activity, activity.products.get(position).getId());
		}
	}

}
