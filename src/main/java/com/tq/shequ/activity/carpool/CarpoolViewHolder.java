/*
 * Caches the five text views of a ride-order row, so CarpoolListAdapter looks them up only once
 * per inflated view.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class CarpoolViewHolder {
    TextView title;
    TextView ownerName;
    TextView startTime;
    TextView phone;
    TextView type;

    private CarpoolViewHolder(){}
    public static CarpoolViewHolder bind(View view){
        CarpoolViewHolder holder = new CarpoolViewHolder();
        holder.title = (TextView) view.findViewById(R.id.carpool_title);
        holder.ownerName = (TextView) view.findViewById(R.id.carpool_own_name);
        holder.startTime = (TextView) view.findViewById(R.id.carpool_start_time);
        holder.phone =(TextView) view.findViewById(R.id.carpool_phone);
        holder.type = (TextView) view.findViewById(R.id.carpool_type);
        // The holder is stored as the untagged view tag, and getView casts it back on recycled
        // rows. The position tag is stored under its own key, so it does not overwrite the holder.
        view.setTag(holder);
        return holder;
    }
}
