/*
 * Shows CarpoolActivity's ride orders as list rows and opens an order's detail screen when a row
 * is tapped. Rows read activity.items directly. CarpoolListCallback fills that list and then calls
 * notifyDataSetChanged. Each row stores its position as a keyed tag, and onClick reads it back to
 * pick the order.
 */
package com.tq.shequ.activity.carpool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.DateFormatUtil;

class CarpoolListAdapter extends BaseAdapter implements View.OnClickListener {
    final CarpoolActivity activity;
    /**
     * Both label prefixes are built once here and reused for every row. Each is the base label
     * from string resources followed by the connector string.
     */
    private String startTimeLabel;
    private String phoneLabel;

    CarpoolListAdapter(CarpoolActivity activity) {
        this.activity = activity;
        this.startTimeLabel = new StringBuilder(activity.getString( R.string.carpool_start_time)).append(activity.getString( R.string.connector)).toString();
        this.phoneLabel = new StringBuilder(activity.getString( R.string.carpool_phone)).append(activity.getString( R.string.connector)).toString();
    }

    @Override
    public int getCount() {
        // A null list, which is the state before the first successful load, counts as zero rows.
        return activity.items == null ? 0 : activity.items.size();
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
        CarpoolViewHolder holder;
        View view = convertView;
        // A new row is inflated and gets a holder bound as its tag. A recycled row reuses the
        // holder already stored there.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_carpool, null);
            holder = CarpoolViewHolder.bind(view);
        } else
            holder = (CarpoolViewHolder) view.getTag();
        RideOrder order = activity.items.get(position);
        // The title is the start point, then activity.text, then the destination.
        holder.title.setText(order.getStartPoint());
        holder.title.append(activity.text);
        holder.title.append(order.getDestination());
        holder.ownerName.setText(order.getUser().getNickName());
        holder.startTime.setText(startTimeLabel);
        holder.startTime.append(DateFormatUtil.formatDateTime(order.getStartTime()));
        holder.phone.setText(phoneLabel);
        holder.phone.append(order.getPhone());
        // Type 2 gets the driver text and background. Any other value gets the passenger ones.
        if (order.getType() == 2) {
            holder.type.setText(R.string.carpool_driver);
            holder.type.setBackgroundResource(R.drawable.bg_carpool_driver);
        } else {
            holder.type.setText(R.string.carpool_passenger);
            holder.type.setBackgroundResource(R.drawable.bg_carpool_passenger);
        }
        // The position is stored under a key so it does not replace the holder tag. It is set
        // again on each bind because a recycled row moves to a new position.
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The order is looked up by that position in the current items at the moment of the click.
        int pos = (Integer) v.getTag(R.id.position);
        CarpoolInfoActivity.launch(activity, activity.items.get(pos).getOrderId(), null);
    }
}
