/*
 * Shows the activity's group list two per row and opens a group's topic list when its cell is
 * tapped. Row r shows groups 2r and 2r + 1, and each cell stores its list index as the position
 * tag, which onClick uses to find the group. Cell sizes come from activity.itemWidth when a row is
 * first bound.
 */
package com.tq.shequ.activity.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.TopicGroup;
import com.tq.shequ.util.UrlUtils;

class TopicGroupAdapter extends BaseAdapter implements OnClickListener {
    final TopicGroupActivity activity;
    private String totalFormat;

    public TopicGroupAdapter(TopicGroupActivity activity) {
        this.activity = activity;
        totalFormat = activity.getString(R.string.topic_group_total_format);
    }

    // each row shows two groups side by side
    @Override
    public int getCount() {
        // Rounds up so that an odd count gets a last, half-filled row: 5 groups give (5 + 1) / 2 =
        // 3 rows.
        return activity.groupList == null ? 0 : (activity.groupList.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.listitem_topic_group, null);
            holder = GroupItemHolder.bind(convertView, activity.itemWidth);
        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }
        // The first cell always has a group, because getCount never creates a row without one.
        TopicGroup group = (TopicGroup) activity.groupList.get(position * 2);
        holder.firstItem.nameView.setText(group.getGroupName());
        holder.firstItem.totalView.setText(String.format(totalFormat,
                group.getTopicCount()));
        ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(group.getLogo().getPath()),
                holder.firstItem.logoView);
        holder.firstItem.itemView.setTag(R.id.position, position * 2);
        holder.firstItem.itemView.setOnClickListener(this);
        // For row 2 of 5 groups, index 5 is not below 5, so only index 4 is shown and the second
        // cell is hidden.
        if (activity.groupList.size() > position * 2 + 1) {
            holder.secondItem.itemView.setVisibility(View.VISIBLE);
            group = (TopicGroup) activity.groupList.get(position * 2 + 1);
            holder.secondItem.nameView.setText(group.getGroupName());
            holder.secondItem.totalView.setText(String.format(totalFormat,
                    group.getTopicCount()));
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(group.getLogo().getPath()),
                    holder.secondItem.logoView);
            holder.secondItem.itemView.setTag(R.id.position, position * 2 + 1);
            holder.secondItem.itemView.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the lone first cell
            // keeps its place in the row.
            holder.secondItem.itemView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the index into groupList, not the row number, and is set in getView.
        int position = (Integer) v.getTag(R.id.position);
        TopicGroup group = (TopicGroup) activity.groupList.get(position);
        TopicListActivity.start(activity, group.getGroupId(), group.getGroupName());
    }
}
