/*
 * Holds the keyword, city and click-icon views of a place row. SearchPoiAdapter and
 * SuggestionAdapter both use it, since both inflate listitem_car_poi.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class PoiViewHolder {
    TextView keyword;
    TextView city;
    ImageView clickIcon;

    private PoiViewHolder() {
    }

    public static PoiViewHolder bind(View view) {
        PoiViewHolder holder = new PoiViewHolder();
        holder.keyword = (TextView) view.findViewById(R.id.poi_keyword);
        holder.city = (TextView) view.findViewById(R.id.poi_city);
        holder.clickIcon = (ImageView) view.findViewById(R.id.click_icon);
        // The holder is stored as the tag so getView can reuse it on recycled rows.
        view.setTag(holder);
        return holder;
    }
}
