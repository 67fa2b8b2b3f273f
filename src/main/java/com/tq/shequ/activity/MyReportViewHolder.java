/*
 * Holds the six views of a report row: two status labels, the garden text, the time, the content
 * and a round image. bindView finds them once and stores the holder as the row's tag, and
 * MyReportAdapter reads it back for recycled rows. The private constructor leaves bindView as the
 * only way to make one.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.ui.view.RoundImageView;

class MyReportViewHolder {
    TextView statusHaveText;
    TextView statusNotText;
    TextView addText;
    TextView contentText;
    TextView timeText;
    RoundImageView imageView;

    private MyReportViewHolder() {
    }

    public static MyReportViewHolder bindView(View view) {
        MyReportViewHolder holder = new MyReportViewHolder();
        holder.statusHaveText = (TextView) view.findViewById(R.id.report_status_have);
        holder.statusNotText = (TextView) view.findViewById(R.id.report_status_not);
        holder.addText = (TextView) view.findViewById(R.id.tv_add);
        holder.timeText = (TextView) view.findViewById(R.id.tv_time);
        holder.contentText = (TextView) view.findViewById(R.id.tv_content);
        holder.imageView = (RoundImageView) view.findViewById(R.id.image);
        view.setTag(holder);

        return holder;
    }
}
