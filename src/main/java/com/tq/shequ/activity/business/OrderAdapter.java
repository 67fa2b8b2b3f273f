/*
 * Lists the user's orders. Each row shows the shop, a status label, up to four product thumbnails,
 * the product name when there is exactly one product, the total, and an evaluate button when the
 * status is 4. Thumbnail ImageViews are shared through the activity's imagePool: a row's old
 * images are drained back to the pool before new ones are taken, so scrolling reuses views instead
 * of creating new ones. A click on the row or the evaluate button opens the detail or evaluation
 * screen for the order at the tagged position.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.ServiceOrder;
import com.tq.shequ.util.OrderStatusMapper;

import java.util.ArrayList;

class OrderAdapter extends BaseAdapter implements View.OnClickListener {
	final MyOrderListActivity activity;
	private String gardenId = ShequApplication.getInstance().getGardenId();
	
	public OrderAdapter(MyOrderListActivity activity) {
		super();
		this.activity = activity;	
	}

	@Override
	public int getCount() {
		return activity.orders == null ? 0: activity.orders.size();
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
		OrderItemHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_my_order, null);
			// The product name is indented by one thumbnail width plus the margin; this is
			// computed once per inflated row.
			holder = OrderItemHolder.create(convertView, activity.itemWidth + activity.imageMargin);
		}else {
			holder = (OrderItemHolder) convertView.getTag();
		}

		//设置商家名称
		ServiceOrder order = (ServiceOrder) activity.orders.get(position);
		holder.shopName.setText(order.getMerchantName());
		holder.statusText.setText(OrderStatusMapper.getOrderStatusRes(order.getStatus()));

		ImageView imageView;
		// Returns the images of the order this row showed before to the shared pool, so the loop
		// below can take them again.
		holder.images.drainChildren(activity.imagePool);
		if (order.getProducts().size() == 1) {
			holder.productName.setVisibility(View.VISIBLE);
			holder.productName.setText(((CartItem) order.getProducts().get(0)).getProductName());
		} else {
			holder.productName.setVisibility(View.GONE);
		}
		ArrayList<CartItem> carts = order.getProducts();
		// At most four thumbnails are shown; an order with 6 products shows the first 4.
		int count =Math.min(carts.size(), 4);
		for (int i = 0; i < count; i++) {
			// When the pool is empty a new bordered thumbnail is built; otherwise the first pooled
			// view is taken.
			if (activity.imagePool.size() == 0) {
				imageView = new ImageView(activity);
				imageView.setPadding(1, 1, 1, 1);
				imageView.setBackgroundResource(R.drawable.border);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setId(R.id.image);
			} else {
				imageView = (ImageView) activity.imagePool.remove(0);
			}

			// A product without an image gets an empty Image, so loadImageCrop always receives a
			// non-null image and each of the first four products still gets a view.
			holder.images.loadImageCrop(
					carts.get(i).getImage() == null ? new Image() : carts.get(i).getImage(),
					imageView, activity.itemWidth,
					activity.itemWidth, activity.imageOptions,
					activity.imageMargin);
		}
		
		// The total is the net amount plus the delivery amount; for example, 30 plus 5 shows 35.
		holder.total.setPrice(order.getOrderNetAmount() + order.getDispatchingAmount());
		// The tag lets onClick find the order; it is reset on every bind because rows are
		// recycled.
		holder.listItem.setTag(R.id.position, position);
		holder.listItem.setOnClickListener(this);
		//设置评价功能
		if(order.getStatus() == 4){
			holder.evaluateButton.setVisibility(View.VISIBLE);
			// The button's tag and listener are set only when the button is shown; a GONE button
			// receives no clicks.
			holder.evaluateButton.setTag(R.id.position, position);
			holder.evaluateButton.setOnClickListener(this);
		}else {
			holder.evaluateButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views carry a position tag set in getView, and the view id picks which
		// screen opens.
		int position = (Integer) v.getTag(R.id.position);
		switch(v.getId()){
		case R.id.listitem:
			OrderInfoActivity.start(activity,(ServiceOrder) activity.orders.get(position));
			break;
		case R.id.business_evaluate:
			OrderEvaluateActivity.start(activity,(ServiceOrder) activity.orders.get(position));
			break;
		}
		
		
	}
}
