/*
 * Caches the subviews of one floor row, so FloorAdapter.getView can fill a recycled row without
 * looking its views up again. create finds each view once and stores the holder as the row's tag,
 * which getView reads back when the row is reused. The rows come from listitem_topic_floor, and
 * each id is cast to the widget type its field expects.
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class FloorHolder {

    ImageView userImage;
    TextView userName;
    TextView floorContent;
    TextView floorLayer;
    TextView floorTime;
    ImageLayout imageContent;
    /**
     * Container for the two reply previews and the remaining-count row. It is hidden as a whole
     * for floor 1 and for floors without replies.
     */
    View replyLayout;
    View reply1;
    View reply2;
    View replyMore;
    /**
     * Button whose click opens the reply/delete popup; getView tags it with index -1.
     */
    View reply;
    TextView replyRemain;
    TextView replyMsg1;
    TextView replyTime1;
    TextView replyMsg2;
    TextView replyTime2;

    private FloorHolder() {
    }

    public static FloorHolder create(View view) {

        FloorHolder holder = new FloorHolder();
        holder.userImage = (ImageView) view.findViewById(R.id.user_image);
        holder.replyLayout = view.findViewById(R.id.reply_layout);
        holder.reply1 = view.findViewById(R.id.reply1);
        holder.reply2 = view.findViewById(R.id.reply2);
        holder.replyMore = view.findViewById(R.id.reply_more);
        holder.userName = (TextView) view.findViewById(R.id.user_name);
        holder.floorTime = (TextView) view.findViewById(R.id.floor_time);
        holder.floorLayer = (TextView) view.findViewById(R.id.floor_layer);
        holder.floorContent = (TextView) view.findViewById(R.id.floor_content);
        holder.imageContent = (ImageLayout) view.findViewById(R.id.image_content);
        holder.reply = view.findViewById(R.id.reply);
        holder.replyMsg1 = (TextView) view.findViewById(R.id.reply_msg1);
        holder.replyMsg2 = (TextView) view.findViewById(R.id.reply_msg2);
        holder.replyTime1 = (TextView) view.findViewById(R.id.reply_time1);
        holder.replyTime2 = (TextView) view.findViewById(R.id.reply_time2);
        holder.replyRemain = (TextView) view.findViewById(R.id.reply_remain);

        view.setTag(holder);
        return holder;
    }

}
