/*
 * Holds the message and time views of a reply row for FloorReplyAdapter. It is stored as the row's
 * untagged tag, so recycled rows skip the lookups.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class FloorReplyViewHolder {
    TextView message;
    TextView time;

    private FloorReplyViewHolder(){}
    public static FloorReplyViewHolder bind(View view){
        FloorReplyViewHolder holder = new FloorReplyViewHolder();
        holder.message = (TextView) view.findViewById(R.id.reply_message);
        holder.time = (TextView) view.findViewById(R.id.reply_time);
        view.setTag(holder);
        return holder;
    }
}
