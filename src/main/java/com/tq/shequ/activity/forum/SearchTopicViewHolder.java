/*
 * Holds the title, excerpt, image strip, nickname, time and reply-count views of one search result
 * row. bind looks each up by id once and stores the holder in the row's tag. SearchTopicAdapter
 * can then reuse a recycled row through getTag() without searching again.
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class SearchTopicViewHolder {
	TextView	titleView;
	TextView	excerptView;
	ImageLayout	imageLayout;
	TextView	nickView;
	TextView	timeView;
	TextView	countView;

	private SearchTopicViewHolder() {
	}

	/**
	 * viewholder类绑定
	 * 
	 * @param view
	 *            item视图
	 * @return 绑定后的viewholder
	 */
	public static SearchTopicViewHolder bind(View view) {
		SearchTopicViewHolder vh = new SearchTopicViewHolder();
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
