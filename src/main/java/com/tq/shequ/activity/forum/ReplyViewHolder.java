/*
 * Finds the message, time and delete text views of a reply row and stores the holder as the row's
 * tag, which TopicFloorReplyAdapter2.getView reads back when it recycles the row.
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class ReplyViewHolder {
    TextView messageView;
    TextView timeView;
    TextView deleteView;

    private ReplyViewHolder() {}

    public static ReplyViewHolder bind(View v) {
        ReplyViewHolder h = new ReplyViewHolder();
        h.messageView = (TextView) v.findViewById(R.id.reply_message);
        h.timeView = (TextView) v.findViewById(R.id.reply_time);
        h.deleteView = (TextView) v.findViewById(R.id.reply_delete);
        v.setTag(h);
        return h;
    }
}
