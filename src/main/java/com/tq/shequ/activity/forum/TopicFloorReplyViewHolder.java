/*
 * Holds the message, time and delete views of one reply row. bind looks them up by id once and
 * stores the holder in the row's tag, so TopicFloorReplyAdapter can reuse it via getTag().
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class TopicFloorReplyViewHolder {
	TextView	messageView;
	TextView	timeView;
	TextView	deleteView;

	private TopicFloorReplyViewHolder() {
	}

	/**
	 * viewholder类绑定
	 * 
	 * @param view
	 *            item视图
	 * @return 绑定后的viewholder
	 */
	public static TopicFloorReplyViewHolder bind(View view) {
		TopicFloorReplyViewHolder vh = new TopicFloorReplyViewHolder();
		vh.messageView = (TextView) view.findViewById(R.id.reply_message);
		vh.timeView = (TextView) view.findViewById(R.id.reply_time);
		vh.deleteView = (TextView) view.findViewById(R.id.reply_delete);

		view.setTag(vh);
		return vh;
	}
}
