/*
 * Lists each product of the activity's order as a row where the user gives a rating and writes a
 * review. Ratings and texts are stored in the activity's scores and contents arrays, indexed by
 * row position. Each recycled row carries its position in a tag, so the rating listener and the
 * text watcher write back to the right slot. Touch tracking gives keyboard focus back to the last
 * touched text box when rows are rebound.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.MyRatingBar;
import com.tq.shequ.view.OnRatingChangeListener;

class EvaluateAdapter extends BaseAdapter implements View.OnTouchListener,
				OnRatingChangeListener {

	final OrderEvaluateActivity activity;
	/**
	 * Position of the row whose text box was last touched, or -1 before any touch; getView uses it
	 * to give that row's box focus again after rebinding.
	 */
	private int focusedPosition = -1;

	public EvaluateAdapter(OrderEvaluateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRatingChanged(MyRatingBar ratingBar, int rating) {
		// getView sets this tag before it attaches the listener, so the tag names the row this
		// rating bar currently shows.
		int index = (Integer) ratingBar.getTag(R.id.position);
		activity.scores[index] = rating;
	}

	@Override
	public int getCount() {
		// With no order yet the list is empty; otherwise there is one row per product, and scores
		// and contents must be at least that long.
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
		EvaluateItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.listitem_order_evaluate, null);
			holder = new EvaluateItemHolder(activity);
			holder.bind(convertView);
		} else {
			// A recycled row already holds the holder set by EvaluateItemHolder.bind, so its views
			// and text watcher are reused.
			holder = (EvaluateItemHolder) convertView.getTag();
		}
		CartItem cartItem = (CartItem) activity.order.getProducts().get(position);
		// A missing image still goes through displayImage with a null path, so the loader handles
		// the empty case with the activity's display options.
		if (cartItem.getImage() == null) {
			ImageLoader.getInstance().displayImage(null, holder.productImage,
									activity.imageOptions);
		} else {
			String url = UrlUtils.resolveUrl(cartItem.getImage().getPath());
			ImageLoader.getInstance().displayImage(url, holder.productImage,
									activity.imageOptions);
		}
		holder.productName.setText(cartItem.getProductName());
		holder.qualityRating.setTag(R.id.position, position);
		holder.qualityRating.setRatingBarChangeListener(this);
		holder.qualityRating.setRating(activity.scores[position]);
		// The tag must be set before setText on the next line, because setText fires the row's
		// text watcher, which reads this tag to pick the contents slot to overwrite.
		holder.contentEdit.setTag(R.id.position, position);
		holder.contentEdit.setOnTouchListener(this);
		holder.contentEdit.setText(activity.contents[position]);
		// Clearing first stops a recycled box from keeping focus that belonged to another row;
		// only the row last touched asks for focus back.
		holder.contentEdit.clearFocus();
		if (focusedPosition != -1 && focusedPosition == position) {
			holder.contentEdit.requestFocus();
		}
		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Records the touched row on finger-up; returning false lets the EditText still handle
			// the touch itself.
			focusedPosition = (Integer) v.getTag(R.id.position);
		}
		return false;
	}


}
