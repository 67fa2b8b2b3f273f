/*
 * Keeps a notice row's clickable item view and its title, excerpt and time texts. bindView looks
 * them up once and stores the holder as the row's tag, so NoticesAdapter can reuse the row.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class NoticeViewHolder {
    View itemView;
    TextView titleText;
    TextView excerptText;
    TextView timeText;

    private NoticeViewHolder() {
    }

    public static NoticeViewHolder bindView(View view) {
        NoticeViewHolder holder = new NoticeViewHolder();
        holder.itemView = view.findViewById(R.id.notice_item);
        holder.titleText = (TextView) view.findViewById(R.id.notice_title);
        holder.excerptText = (TextView) view.findViewById(R.id.notice_excerpt);
        holder.timeText = (TextView) view.findViewById(R.id.notice_time);
        view.setTag(holder);

        return holder;
    }
}
