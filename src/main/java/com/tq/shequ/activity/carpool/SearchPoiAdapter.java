/*
 * Draws SearchPoiActivity's search results in one of two modes. CITY rows show a formatted city
 * name with a count and hide the city line. POI rows show the address, with city and district
 * below it. Each bind attaches a new PoiItemClickListener holding that row's item, and that
 * listener reads the mode from this adapter at click time.
 */
package com.tq.shequ.activity.carpool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.LocationInfo;

class SearchPoiAdapter extends BaseAdapter {
    final SearchPoiActivity activity;
    SearchMode mode;

    public SearchPoiAdapter(SearchPoiActivity activity, SearchMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Rows already on screen keep their look until they are bound again. Their clicks follow the
     * new mode at once, because the listener reads this field.
     */
    public void setMode(SearchMode mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return activity.searchResults == null ? 0 : activity.searchResults.size();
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
        LocationInfo info = activity.searchResults.get(position);
        // The click icon is hidden on every row in this list.
        holder.clickIcon.setVisibility(View.GONE);
        if (mode == SearchMode.CITY) {
            holder.keyword.setText(String.format(activity.getString(R.string.carpool_city_item_format), info.getCity(), info.getNum()));
            holder.city.setVisibility(View.GONE);
        } else {
            holder.keyword.setText(info.getAddress());
            holder.city.setVisibility(View.VISIBLE);
            // City and district are joined with no separator.
            holder.city.setText(new StringBuilder(String.valueOf(info.getCity()))
                    .append(info.getDistrict()).toString());
        }
        view.setOnClickListener(new PoiItemClickListener(this, info));
        return view;
    }
}
