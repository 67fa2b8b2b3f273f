/*
 * Holds the views of one topic row, including the first-row divider and the clickable listitem
 * view. bind looks each up by id once and stores the holder in the row's tag, so TopicListAdapter
 * can reuse a recycled row via getTag().
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class TopicListViewHolder {
	View		dividerView;
	View		itemView;
	TextView	titleView;
	TextView	excerptView;
	ImageLayout	imageLayout;
	TextView	nickView;
	TextView	timeView;
	TextView	countView;

	private TopicListViewHolder() {
	}

	/**
	 * viewholder类绑定
	 * 
	 * @param view
	 *            item视图
	 * @return 绑定后的viewholder
	 */
	public static TopicListViewHolder bind(View view) {
		TopicListViewHolder vh = new TopicListViewHolder();
		// itemView is the view that carries the click listener and the position tag.
		vh.itemView = view.findViewById(R.id.listitem);
		vh.dividerView = view.findViewById(R.id.first_divider);
		vh.titleView = (TextView) view.findViewById(R.id.topic_title);
		vh.excerptView = (TextView) view.findViewById(R.id.topic_excerpt);
		vh.imageLayout = (ImageLayout) view.findViewById(R.id.image_content);
		vh.nickView = (TextView) view.findViewById(R.id.topic_nick);
		vh.timeView = (TextView) view.findViewById(R.id.topic_time);
		vh.countView = (TextView) view.findViewById(R.id.topic_total_count);

		view.setTag(vh);
		return vh;
	}
}
