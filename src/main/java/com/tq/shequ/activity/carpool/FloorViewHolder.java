/*
 * Caches the views of one carpool floor row for CarpoolFloorAdapter. bind looks each view up once
 * by id and stores the holder as the row's tag, so recycled rows skip the lookups. The fields fall
 * into these groups: author photo and name, floor number and time, text, the image strip, the
 * reply button, and two reply slots with a remaining-count row.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class FloorViewHolder {
    ImageView userImage;
    /**
     * The container for the whole inline-reply block, hidden for floor 1 and for floors without
     * replies.
     */
    View replyLayout;
    View reply1Layout;
    View reply2Layout;
    View replyMoreLayout;
    TextView userName;
    TextView floorTime;
    TextView floorLayer;
    TextView floorContent;
    /**
     * The image container whose children are drained into the activity's temp list and refilled
     * for each bind.
     */
    ImageLayout imageContent;
    TextView replyButton;
    TextView replyMsg1;
    TextView replyMsg2;
    TextView replyTime1;
    TextView replyTime2;
    TextView replyRemain;

    private FloorViewHolder() {
    }

    public static FloorViewHolder bind(View listItem) {
        FloorViewHolder holder = new FloorViewHolder();
        holder.userImage = (ImageView) listItem.findViewById(R.id.user_image);
        holder.replyLayout = listItem.findViewById(R.id.reply_layout);
        holder.reply1Layout = listItem.findViewById(R.id.reply1);
        holder.reply2Layout = listItem.findViewById(R.id.reply2);
        holder.replyMoreLayout = listItem.findViewById(R.id.reply_more);
        holder.userName = (TextView) listItem.findViewById(R.id.user_name);
        holder.floorTime = (TextView) listItem.findViewById(R.id.floor_time);
        holder.floorLayer = (TextView) listItem.findViewById(R.id.floor_layer);
        holder.floorContent = (TextView) listItem.findViewById(R.id.floor_content);
        holder.imageContent = (ImageLayout) listItem.findViewById(R.id.image_content);
        holder.replyButton = (TextView) listItem.findViewById(R.id.reply);
        holder.replyMsg1 = (TextView) listItem.findViewById(R.id.reply_msg1);
        holder.replyMsg2 = (TextView) listItem.findViewById(R.id.reply_msg2);
        holder.replyTime1 = (TextView) listItem.findViewById(R.id.reply_time1);
        holder.replyTime2 = (TextView) listItem.findViewById(R.id.reply_time2);
        holder.replyRemain = (TextView) listItem.findViewById(R.id.reply_remain);
        // Stores the holder as the tag that getView reads back when the row is recycled.
        listItem.setTag(holder);
        return holder;
    }
}
