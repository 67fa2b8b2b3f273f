/*
 * Holds the seven views of a topic row: title, excerpt, the ImageLayout for thumbnails, nickname,
 * time, the reply-count text and the whole-row listItem that receives clicks. bind finds each one
 * by id once and stores the holder as the row's tag, which MyTopicAdapter reads back when a row is
 * recycled.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class TopicViewHolder {
	View listItem;
	TextView title;
	TextView excerpt;
	ImageLayout imageContent;
	TextView nick;
	TextView time;
	TextView totalCount;
	
	private TopicViewHolder() {
	}
	
	public static TopicViewHolder bind(View convertView) {
		TopicViewHolder holder = new TopicViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.topic_title);
        holder.excerpt = (TextView) convertView.findViewById(R.id.topic_excerpt);
        holder.imageContent = (ImageLayout) convertView.findViewById(R.id.image_content);
        holder.nick = (TextView) convertView.findViewById(R.id.topic_nick);
        holder.time = (TextView) convertView.findViewById(R.id.topic_time);
        holder.totalCount = (TextView) convertView.findViewById(R.id.topic_total_count);
        holder.listItem = convertView.findViewById(R.id.listitem);
        convertView.setTag(holder);
        return holder;
	}
}
