/*
 * Holds the five views of a reply row, including listItem, the whole-row view that receives the
 * click listener. bind looks each one up by id once and saves the holder as the row's tag for
 * MyReplyAdapter to reuse.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class ReplyViewHolder {
	View listItem;
	TextView content;
	TextView time;
	TextView gardenName;
	TextView feedTopic;
	
	private ReplyViewHolder() {
	}
	
	public static ReplyViewHolder bind(View convertView) {
		ReplyViewHolder holder = new ReplyViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.content);
        holder.gardenName = (TextView) convertView.findViewById(R.id.garden_name);
        holder.feedTopic = (TextView) convertView.findViewById(R.id.feed_topic);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.listItem = convertView.findViewById(R.id.listitem);
        convertView.setTag(holder);
        return holder;
	}
}
