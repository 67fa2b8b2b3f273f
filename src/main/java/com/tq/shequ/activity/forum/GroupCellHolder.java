/*
 * Looks up the logo, name and total views of one group cell and fixes its size. The cell gets the
 * given width with wrapped height, and the logo gets that width at a 4:3 ratio.
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class GroupCellHolder {
    View itemView;
    ImageView logoView;
    TextView nameView;
    TextView totalView;

    private GroupCellHolder() {}

    public static GroupCellHolder bind(View v, int width) {
        GroupCellHolder h = new GroupCellHolder();
        h.logoView = (ImageView) v.findViewById(R.id.topic_group_logo);
        h.nameView = (TextView) v.findViewById(R.id.topic_group_name);
        h.totalView = (TextView) v.findViewById(R.id.topic_group_total);
        h.itemView = v;
        ViewGroup.LayoutParams p = h.logoView.getLayoutParams();
        p.width = width;
        // Integer division truncates here: a width of 301 gives 903 / 4 = 225 pixels.
        p.height = width * 3 / 4;
        h.logoView.setLayoutParams(p);
        p = v.getLayoutParams();
        p.width = width;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(p);
        return h;
    }

}
