/*
 * Adapter for the user's replies, reading rows straight from MyForumActivity.replyList. Each row
 * shows the reply text, then a cyan topic or floor label followed by the text that was replied to,
 * the garden name and the time. Text that is empty or carries images gets the picture label. A tap
 * opens the matching forum or carpool screen, using the position stored on the row's tag.
 */
package com.tq.shequ.activity;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.activity.carpool.CarpoolFloorInfoActivity2;
import com.tq.shequ.activity.carpool.CarpoolInfoActivity;
import com.tq.shequ.activity.forum.TopicFloorInfoActivity2;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

class MyReplyAdapter extends BaseAdapter implements View.OnClickListener{
	private SpannableString topicLabel;
	private SpannableString floorLabel;
	private String pictureLabel;
	final MyForumActivity forum;
	/**
	 * Builds both labels once so every getView reuses them; each span runs from 0 to the string's
	 * length, so the whole label is cyan.
	 */
	public MyReplyAdapter(MyForumActivity activity){
		this.forum = activity;
		Resources res = forum.getResources();
		String topic = res.getString(R.string.header_feed_topic);
		topicLabel = new SpannableString(topic);
		topicLabel.setSpan(new ForegroundColorSpan(forum.getResources().getColor(R.color.cyan)), 0, topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String floor = res.getString(R.string.header_feed_floor);
		floorLabel = new SpannableString(floor);
		floorLabel.setSpan(new ForegroundColorSpan(forum.getResources().getColor(R.color.cyan)), 0, floor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pictureLabel = res.getString(R.string.picture_content);
	}

	@Override
	public int getCount() {
		if (forum.replyList == null) {
			return 0;
		} else {
			return forum.replyList.size();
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
		ReplyViewHolder holder;
		
        // A row is inflated only when there is nothing to recycle; bind then stores its holder as
        // the tag that the else branch reads back.
        if (convertView == null) {
        	convertView = LayoutInflater.from(forum).inflate(R.layout.listitem_my_reply, null);
            holder = ReplyViewHolder.bind(convertView);
        } else {
        	holder = (ReplyViewHolder) convertView.getTag();
        }
        
        CommunityNote note = forum.replyList.get(position);
        // Empty reply text shows just the picture label. Text with images gets the label appended,
        // as in "ok" followed by the label. Plain text is passed through as is.
        if (TextUtils.isEmpty(note.getReplyContent())) {
        	holder.content.setText(pictureLabel);
        } else if (note.hasReplyImages()) {
        	ExpressionUtil.setExpressionText(forum, note.getReplyContent() + pictureLabel, holder.content);
        } else {
        	ExpressionUtil.setExpressionText(forum, note.getReplyContent(), holder.content);
        }
        
        // Category 0 takes the topic label and any other value the floor label. setText resets a
        // recycled row before the appends below add the replied-to text.
        if(note.getCategory() == 0){
        	holder.feedTopic.setText(topicLabel);
        }else{
        	holder.feedTopic.setText(floorLabel);
        }
        if (TextUtils.isEmpty(note.getOriginalContent())) {
        	holder.feedTopic.append(pictureLabel);
        } else if (note.hasOriginalImages()) {
        	ExpressionUtil.appendExpressionText(forum, note.getOriginalContent() + pictureLabel, holder.feedTopic);
        } else {
        	ExpressionUtil.appendExpressionText(forum, note.getOriginalContent(), holder.feedTopic);
        }
        holder.gardenName.setText(note.getGardenName());
        holder.time.setText(DateFormatUtil.formatDateTime(note.getTime()));
        
        // The position rides on the tag so the one shared click listener knows which item was
        // tapped.
        holder.listItem.setTag(R.id.position, position);
        holder.listItem.setOnClickListener(this);
        return convertView;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		CommunityNote note = forum.replyList.get(position);
		// Type 0 opens forum screens and any other type opens carpool screens. Within each,
		// category 0 opens the main post, while other categories open the floor screen, which also
		// needs the event id.
		if(note.getType() == 0){
			if(note.getCategory() == 0){
				TopicInfoActivity.start(forum, note.getOwnerId(), note.getReplyId());
			}else{
				TopicFloorInfoActivity2.start(forum, note.getEventId(), note.getOwnerId(), note.getReplyId());
			}
		}else{
			if(note.getCategory() == 0){
				CarpoolInfoActivity.launch(forum, note.getOwnerId(), note.getReplyId());
			}else{
				CarpoolFloorInfoActivity2.launch(forum, note.getEventId(), note.getOwnerId(), note.getReplyId());
			}
		}
	}
}
