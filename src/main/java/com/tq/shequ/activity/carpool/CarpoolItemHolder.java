/*
 * Holds the five text views of a carpool search row. bind looks them up once and stores the holder
 * as the row's tag, so SearchCarpoolAdapter can reuse it when the row is recycled.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class CarpoolItemHolder {
    TextView title;
    TextView ownerName;
    TextView startTime;
    TextView phone;
    TextView type;

    /**
     * Private, so holders are only created by bind.
     */
    private CarpoolItemHolder() {
    }

    public static CarpoolItemHolder bind(View listItem) {
        CarpoolItemHolder holder = new CarpoolItemHolder();
        holder.title = (TextView) listItem.findViewById(R.id.carpool_title);
        holder.ownerName = (TextView) listItem.findViewById(R.id.carpool_own_name);
        holder.startTime = (TextView) listItem.findViewById(R.id.carpool_start_time);
        holder.phone = (TextView) listItem.findViewById(R.id.carpool_phone);
        holder.type = (TextView) listItem.findViewById(R.id.carpool_type);
        listItem.setTag(holder);
        return holder;
    }
}
