package com.tq.shequ.activity.mainten;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * View lookups for one maintenance row. It is built only through bind, which also stores it as the
 * row's tag for reuse.
 */
class MaintenViewHolder
{

    private MaintenViewHolder()
    {
    }

    public static MaintenViewHolder bind(View view)
    {
        MaintenViewHolder maintenviewholder = new MaintenViewHolder();
        maintenviewholder.avatar = (ImageView)view.findViewById(R.id.image);
        maintenviewholder.description = (TextView)view.findViewById(R.id.mainten_desc);
        maintenviewholder.status = (TextView)view.findViewById(R.id.mainten_status);
        maintenviewholder.time = (TextView)view.findViewById(R.id.time);
        maintenviewholder.gardenName = (TextView)view.findViewById(R.id.garden_name);
        maintenviewholder.itemView = view.findViewById(R.id.listitem);
        // MaintenListAdapter reads this tag back for recycled rows, so bind must run once per
        // inflated view.
        view.setTag(maintenviewholder);
        return maintenviewholder;
    }

    ImageView avatar;
    TextView description;
    View itemView;
    TextView gardenName;
    TextView status;
    TextView time;
}
