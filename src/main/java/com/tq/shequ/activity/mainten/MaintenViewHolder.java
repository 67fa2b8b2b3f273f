/*
 * Caches the child views of one maintenance row, so MaintenListAdapter looks them up only when the
 * row is first inflated.
 */
package com.tq.shequ.activity.mainten;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class MaintenViewHolder
{

    private MaintenViewHolder()
    {
    }

    public static MaintenViewHolder bind(View view)
    {
        MaintenViewHolder holder = new MaintenViewHolder();
        holder.avatar = (ImageView)view.findViewById(R.id.image);
        holder.description = (TextView)view.findViewById(R.id.mainten_desc);
        holder.status = (TextView)view.findViewById(R.id.mainten_status);
        holder.time = (TextView)view.findViewById(R.id.time);
        holder.gardenName = (TextView)view.findViewById(R.id.garden_name);
        holder.itemView = view.findViewById(R.id.listitem);
        // The holder is stored as the row's tag so a recycled row can get its views back with
        // getTag. itemView is the inner listitem view, which is the one that receives clicks.
        view.setTag(holder);
        return holder;
    }

    ImageView avatar;
    TextView description;
    View itemView;
    TextView gardenName;
    TextView status;
    TextView time;
}
