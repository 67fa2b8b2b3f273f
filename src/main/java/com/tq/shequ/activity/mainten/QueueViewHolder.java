/*
 * Caches the child views of one queue row, so QueueListAdapter looks them up only when the row is
 * first inflated.
 */
package com.tq.shequ.activity.mainten;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class QueueViewHolder
{

    private QueueViewHolder()
    {
    }

    public static QueueViewHolder bind(View view)
    {
        QueueViewHolder holder = new QueueViewHolder();
        holder.queueNum = (TextView)view.findViewById(R.id.queue_num);
        holder.statusFirst = (TextView)view.findViewById(R.id.queue_status1);
        holder.statusSecond = (TextView)view.findViewById(R.id.queue_status2);
        holder.title = (TextView)view.findViewById(R.id.queue_title);
        holder.name = (TextView)view.findViewById(R.id.queue_name);
        holder.urgentIcon = (ImageView)view.findViewById(R.id.queue_urgent);
        holder.divider = view.findViewById(R.id.divider);
        // The holder is kept as the row's tag. QueueListAdapter casts getTag back to this type for
        // recycled rows, so every row it reuses must have gone through bind.
        view.setTag(holder);
        return holder;
    }

    View divider;
    TextView name;
    TextView queueNum;
    TextView statusFirst;
    TextView statusSecond;
    TextView title;
    ImageView urgentIcon;
}
