/*
 * Shows the activity's parcel list, which ExpressListCallback fills, as one row per parcel with
 * company, tracking number, formatted time and a status icon. The adapter only reads expressList.
 * A row tap looks the parcel up by the row's stored position and opens its detail by parcel id.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.ExpressParcel;
import com.tq.shequ.util.DateFormatUtil;

class ExpressAdapter extends BaseAdapter implements OnClickListener {

	final MyExpressActivity activity;

	ExpressAdapter(MyExpressActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.expressList == null ? 0 : activity.expressList.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		ExpressViewHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.listitem_my_express, null);
			holder = ExpressViewHolder.bind(v);
		} else {
			holder = (ExpressViewHolder) v.getTag();
		}

		ExpressParcel parcel = activity.expressList.get(position);
		holder.expressName.setText(parcel.getCompanyName());
		holder.expressNo.setText(parcel.getExpressNo());
		holder.expressTime.setText(DateFormatUtil.formatDateTime(parcel
				.getTime()));
		// Status 0 and 2 show the init icon enabled, and 1 shows the finish icon disabled; any
		// other value changes neither.
		switch (parcel.getStatus()) {
		case 0:
			holder.expressStatus.setEnabled(true);
			holder.expressStatus.setImageResource(R.drawable.icon_express_init);
			break;
		case 1:
			holder.expressStatus.setEnabled(false);
			holder.expressStatus
					.setImageResource(R.drawable.icon_express_finish);
			break;
		case 2:
			holder.expressStatus.setEnabled(true);
			holder.expressStatus.setImageResource(R.drawable.icon_express_init);
			break;
		default:
			break;
		}
		// A keyed tag is used because the plain tag slot already holds the holder that getView
		// reads back on reuse.
		v.setTag(R.id.position, Integer.valueOf(position));
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag(R.id.position);
		ExpressParcel parcel = activity.expressList.get(pos);
		// The listener is set on the row root, so its id must be R.id.listitem_my_express for the
		// detail screen to open.
		switch (v.getId()) {
		case R.id.listitem_my_express:
			OpenExpressActivity.launch(activity, parcel.getParcelId());
			break;
		}
	}

}
