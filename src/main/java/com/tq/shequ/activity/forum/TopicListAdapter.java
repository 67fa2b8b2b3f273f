/*
 * Lists TopicListActivity's topics, one row per topic with title, excerpt, up to three thumbnails,
 * author, time and reply count. Rows are recycled through their TopicListViewHolder tag.
 * Thumbnails are shared with other rows through the activity's imageViewPool: a bound row returns
 * its old ImageViews first, then takes what it needs. Every click hides the nickname keyboard, and
 * only the R.id.listitem view opens a topic.
 */
package com.tq.shequ.activity.forum;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

import java.util.ArrayList;

class TopicListAdapter extends BaseAdapter implements View.OnClickListener {
	final TopicListActivity	activity;

	TopicListAdapter(TopicListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.topics == null ? 0 : activity.topics.size();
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
		TopicListViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.listitem_topic, null);
			holder = TopicListViewHolder.bind(view);
		} else {
			holder = (TopicListViewHolder) convertView.getTag();
			view = convertView;
		}

		Topic topic = activity.topics.get(position);
		// Runs before any view is taken from activity.imageViewPool below.
		holder.imageLayout.drainChildren(activity.imageViewPool);
		if (CollectionUtil.isEmpty(topic.getImages())) {
			holder.imageLayout.setVisibility(View.GONE);
		} else {
			holder.imageLayout.setVisibility(View.VISIBLE);

			ArrayList<Image> images = topic.getImages();
			// At most three thumbnails are shown, sized by activity.itemWidth.
			int max = Math.min(images.size(), 3);
			for (int i = 0; i < max; ++i) {
				ImageView image;
				// Take a pooled ImageView when one is left, otherwise create one with id
				// R.id.image.
				if (activity.imageViewPool.size() == 0) {
					image = new ImageView(activity);
					image.setId(R.id.image);
				} else {
					image = (ImageView) activity.imageViewPool.remove(0);
				}
				holder.imageLayout.loadImage(images.get(i), image, activity.itemWidth);
			}
		}
		holder.titleView.setText(topic.getTitle());
		if (TextUtils.isEmpty(topic.getContent())) {
			holder.excerptView.setVisibility(View.GONE);
		} else {
			holder.excerptView.setVisibility(View.VISIBLE);
			ExpressionUtil.setExpressionText(activity, topic.getContent(), holder.excerptView);
		}
		holder.nickView.setText(topic.getUser().getNickName());
		holder.timeView.setText(DateFormatUtil.formatDateTime(topic.getTime()));
		holder.countView.setText(String.valueOf(topic.getReplyNum()));

		// The position goes on the inner listitem view, the one onClick looks for.
		holder.itemView.setTag(R.id.position, position);
		holder.itemView.setOnClickListener(this);

		view.setOnClickListener(this);

		// Only the first row shows the top divider; recycled rows must reset it on every bind.
		if (position == 0) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		activity.hideKeyboard(activity.nickEdit);

		switch (view.getId()) {
		case R.id.listitem:
			// Reads back the position set in getView to find the topic to open.
			int position = (Integer) view.getTag(R.id.position);
			Topic topic = activity.topics.get(position);
			TopicInfoActivity.start(activity, topic.getId(), null);
			break;
		}
	}
}
