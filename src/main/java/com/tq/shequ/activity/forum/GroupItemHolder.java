/*
 * Binds both group cells of a two-cell row at the same width and stores the holder as the row's
 * tag, so a recycled row can get it back with getTag.
 */
package com.tq.shequ.activity.forum;

import android.view.View;

import com.tq.shequ.R;

class GroupItemHolder {
    GroupCellHolder firstItem;
    GroupCellHolder secondItem;

    private GroupItemHolder() {}

    public static GroupItemHolder bind(View v, int width) {
        GroupItemHolder h = new GroupItemHolder();
        h.firstItem = GroupCellHolder.bind(v.findViewById(R.id.item_first), width);
        h.secondItem = GroupCellHolder.bind(v.findViewById(R.id.item_second), width);
        v.setTag(h);
        return h;
    }

}
