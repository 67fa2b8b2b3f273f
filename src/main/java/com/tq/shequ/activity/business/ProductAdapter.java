/*
 * Lists the products in the activity's products list that come after index loadedCount, each with
 * image, name, prices, shop, a sale percent and a cart button. Row position p maps to list index p
 * + loadedCount + 1. That index is stored as the tag of the row and of the cart button, so onClick
 * can find the product. Clicking the cart button adds the product to the cart; clicking elsewhere
 * on the row opens the product screen.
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
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;

class ProductAdapter extends BaseAdapter implements View.OnClickListener{
	final BusinessActivity activity;
	/**
	 * Loaded once from resources; each row fills it with the formatted price ratio.
	 */
	private String saleFormat;
	
	public ProductAdapter(BusinessActivity activity) {
		this.activity = activity;
		saleFormat = activity.getResources().getString(R.string.product_sale_format);
	}


	@Override
	public int getCount() {
		// A negative loadedCount shows no rows.
		if(activity.loadedCount < 0){
			return 0;
		}
		// Rows skip the first loadedCount + 1 products; for example, 10 products with loadedCount
		// 3 give 6 rows, starting at index 4.
		return activity.products.size()-activity.loadedCount-1;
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
		ProductDealViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_deals, null);
			holder = ProductDealViewHolder.create(convertView);
		}else {
			holder = (ProductDealViewHolder) convertView.getTag();
		}
		// Uses the same offset as getCount: position 0 with loadedCount 3 reads index 4.
		int index = position + activity.loadedCount+1;
		Commodity commodity = (Commodity) activity.products.get(index);
		// Only the first image is shown; with no images the loader gets a null path.
		if(CollectionUtil.isEmpty(commodity.getImages())){
			ImageLoader.getInstance().displayImage(null, holder.image, activity.imageOptions);
		}else {
			String url = UrlUtils.resolveUrl(((Image) commodity.getImages().get(0)).getPath());
			ImageLoader.getInstance().displayImage(url, holder.image, activity.imageOptions);
		}
		holder.name.setText(commodity.getName());	
		holder.price.setPrice(commodity.getPrivilegePrice());
		holder.originalPrice.setPrice(commodity.getOriginalPrice());
		holder.shopName.setText(commodity.getMerchantName());
		// The ratio is privilege price over original price; for example, 8 over 10 gives 0.8,
		// which is passed to formatPercent.
		holder.productSale.setText(String.format(saleFormat, StringFormatter.formatPercent(commodity.getPrivilegePrice()/commodity.getOriginalPrice())));
		// Both tags hold the list index, not the row position, so onClick reads products directly.
		holder.shopCar.setTag(R.id.position, index);
		convertView.setTag(R.id.position, index);
		holder.shopCar.setOnClickListener(this);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shopping_car:
			activity.addToCart(((Commodity) activity.products.get((Integer)v.getTag(R.id.position))).getId(), v);
			break;
		// Any other clicked view, here the row itself, opens the product detail.
		default:
			ProductInfoActivity.start(activity, ((Commodity) activity.products.get((Integer)v.getTag(R.id.position))).getId());
			break;
		}
	}
}
