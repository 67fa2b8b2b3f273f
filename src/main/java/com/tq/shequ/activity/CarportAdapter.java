/*
 * Feeds CarportActivity's carports list into a list view, one row per entry showing its area name,
 * and opens CarportMapActivity for the entry whose name is tapped. The adapter keeps no data of
 * its own: every count and lookup reads activity.carports at call time, so the activity must call
 * notifyDataSetChanged after it replaces or changes that list.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.Banner2;

class CarportAdapter extends BaseAdapter implements View.OnClickListener {
    final CarportActivity activity;

    CarportAdapter(CarportActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        if (activity.carports == null) {
            return 0;
        }

        return activity.carports.size();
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
        View view = convertView;
        MapNameViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_carport, null);
            holder = MapNameViewHolder.bind(view);
        } else {
            holder = (MapNameViewHolder) view.getTag();
        }

        Banner2 carport = (Banner2) activity.carports.get(position);
        holder.mapNameView.setText(carport.getAreaName());
        // The row position is stored on the name view under R.id.position and read back in
        // onClick. It is rewritten on every bind because a recycled row can come back at a
        // different position.
        holder.mapNameView.setTag(R.id.position, position);
        holder.mapNameView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The entry is looked up again at click time, so the click uses the list as it is now
        // rather than as it was when the row was bound.
        int position = (Integer) v.getTag(R.id.position);
        Banner2 carport = (Banner2) activity.carports.get(position);
        CarportMapActivity.start(activity, carport);
    }
}
