/*
 * Adapter for the user's topics, reading rows from MyForumActivity.topicList. Each row shows up to
 * three thumbnails, the title, an excerpt that is hidden when the content is empty, the author's
 * nickname, the time and the reply count. Tapping a row opens TopicInfoActivity for that topic.
 */
package com.tq.shequ.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.R;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

import java.util.ArrayList;

class MyTopicAdapter extends BaseAdapter implements View.OnClickListener {
	final MyForumActivity forum;
	MyTopicAdapter(MyForumActivity activity) {
		this.forum = activity;
	}

	@Override
	public int getCount() {
		if (forum.topicList == null) {
			return 0;
		} else {
			return forum.topicList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		if (convertView == null) {
        	convertView = LayoutInflater.from(forum).inflate(R.layout.listitem_my_topic, null);
            holder = TopicViewHolder.bind(convertView);
        } else {
        	holder = (TopicViewHolder) convertView.getTag();
        }
        
        Topic item = forum.topicList.get(position);
        
        // drainChildren is given the shared imageList, the same pool the loop below takes views
        // from. A new ImageView with id image is made only when that pool is empty.
        holder.imageContent.drainChildren(forum.imageList);
        if (CollectionUtil.isEmpty(item.getImages())) {
			holder.imageContent.setVisibility(View.GONE);
		} else {
			holder.imageContent.setVisibility(View.VISIBLE);
			ImageView view;
			ArrayList images = item.getImages();
			// At most three thumbnails: a topic with 5 images fills 3 views, and one with 2 fills
			// 2.
			int count = Math.min(images.size(), 3);
			for (int i = 0; i < count; i++) {
				if (forum.imageList.size() == 0) {
					view = new ImageView(forum);
					view.setId(R.id.image);
				} else {
					view = (ImageView) forum.imageList.remove(0);
				}
				holder.imageContent.loadImage((Image) images.get(i), view,forum.imageSize);
			}
		}
        
        holder.title.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getContent())) {
			holder.excerpt.setVisibility(View.GONE);
		} else {
			holder.excerpt.setVisibility(View.VISIBLE);
			ExpressionUtil.setExpressionText(forum, item.getContent(), holder.excerpt);
		}
        holder.nick.setText(item.getUser().getNickName());
        holder.time.setText(DateFormatUtil.formatDateTime(item.getTime()));
        
        holder.totalCount.setText(String.valueOf(item.getReplyNum()));
        
        // The position on the tag lets a single listener serve every row.
        holder.listItem.setTag(R.id.position, position);
        holder.listItem.setOnClickListener(this);
        return convertView;

	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		Topic topic = forum.topicList.get(position);
		// Only the topic id is passed; the second argument is null, whereas the reply adapter
		// passes a reply id.
		TopicInfoActivity.start(forum, topic.getId(), null);
	}
	
}
