/*
 * Lists SearchPoiActivity's history entries as place rows; PoiSuggestionListener replaces those
 * entries with live suggestions. Each row shows the address, with city and district below it. Each
 * bind attaches a new SuggestionClickListener for that row's entry, so a recycled view acts on the
 * item it now shows.
 */
package com.tq.shequ.activity.carpool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.LocationInfo;

class SuggestionAdapter extends BaseAdapter {

    final SearchPoiActivity activity;

    SuggestionAdapter( SearchPoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // history is null until it is first set, and that counts as zero rows.
        return activity.history == null ? 0 : activity.history.size();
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
        PoiViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_car_poi, null);
            holder = PoiViewHolder.bind(view);
        } else {
            holder = (PoiViewHolder) view.getTag();
        }
        LocationInfo info = activity.history.get(position);
        holder.keyword.setText(info.getAddress());
        holder.city.setText(new StringBuilder(String.valueOf(info.getCity()))
                .append(info.getDistrict()).toString());
        view.setOnClickListener(new SuggestionClickListener(this, info));
        return view;
    }
}
