/*
 * Holds the message and time views of a reply row for FloorReplyAdapter2. It is stored as the
 * row's untagged tag, so recycled rows skip the lookups.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class FloorReplyViewHolder2 {
    TextView message;
    TextView time;

    private FloorReplyViewHolder2(){}
    public static FloorReplyViewHolder2 bind(View view){
        FloorReplyViewHolder2 holder = new FloorReplyViewHolder2();
        holder.message = (TextView) view.findViewById(R.id.reply_message);
        holder.time = (TextView) view.findViewById(R.id.reply_time);
        view.setTag(holder);
        return holder;
    }
}
