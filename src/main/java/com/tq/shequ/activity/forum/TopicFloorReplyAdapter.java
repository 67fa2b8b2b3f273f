/*
 * Shows a floor's replies in TopicFloorInfoActivity, each as a cyan caption naming the replier
 * followed by the content with expressions. The reply's author and the topic creator see a delete
 * control. One click listener serves both rows and delete controls: the view id decides whether a
 * delete dialog is shown or the row is picked as the reply target with the keyboard opened.
 */
package com.tq.shequ.activity.forum;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.model.User;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

class TopicFloorReplyAdapter extends BaseAdapter implements View.OnClickListener {
	final TopicFloorInfoActivity	activity;

	TopicFloorReplyAdapter(TopicFloorInfoActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Builds the cyan caption. When the commenter is the topic creator, activity.ownerLabel is
	 * added through format_reply_lz, and ownerSpanAlt covers the characters right after the
	 * nickname. That span assumes the formatted text starts with the nickname followed directly by
	 * the label. Example: nickname "Tom" and a 2-character label give the span 3..5.
	 */
	private SpannableString buildReplyText(User commenter) {
		String nickName = commenter.getNickName();
		String text;
		SpannableString captionText;

		if (activity.topicCreator != null && commenter.getId().equals(activity.topicCreator.getId())) {
			text = activity.getString(R.string.format_reply_lz, nickName, activity.ownerLabel);
			captionText = new SpannableString(text);
			captionText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			captionText.setSpan(activity.ownerSpanAlt, nickName.length(), nickName.length() + activity.ownerLabel.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			text = activity.getString(R.string.format_reply_user, nickName);
			captionText = new SpannableString(text);
			captionText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return captionText;
	}

	@Override
	public int getCount() {
		return activity.replies == null ? 0 : activity.replies.size();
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
		TopicFloorReplyViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.listitem_topic_reply, null);
			holder = TopicFloorReplyViewHolder.bind(view);
		} else {
			holder = (TopicFloorReplyViewHolder) convertView.getTag();
			view = convertView;
		}

		FloorReply reply = activity.replies.get(position);
		// The caption is set first and the reply content is appended after it.
		holder.messageView.setText(buildReplyText(reply.getUser()));
		ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.messageView);
		holder.timeView.setText(DateFormatUtil.formatDate(reply.getTime()));
		// The delete control carries its own position tag for onClick.
		holder.deleteView.setTag(R.id.position, position);
		// Delete is offered to the reply's author and to the topic creator.
		if (UserSession.isCurrentUserId(reply.getUser().getId()) || UserSession.isCurrentUserId(activity.topicCreator.getId())) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(this);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}
		view.setTag(R.id.position, position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Delete controls and rows both land here; reply_delete is the delete control's id, and
		// every other view is treated as a row.
		switch (view.getId()) {
		case R.id.reply_delete:
			int i = (Integer) view.getTag(R.id.position);
			FloorReply reply = activity.replies.get(i);
			// The reply id is stored on the activity before the delete dialog is shown.
			activity.pendingDeleteReplyId = reply.getId();
			activity.showDeleteDialog();
			break;
		default:
			int position = (Integer) view.getTag(R.id.position);
			// Choosing a row selects it as the reply target, hides the expression panel and opens
			// the keyboard on the reply input.
			activity.selectPosition(position);
			activity.expressionPanelContainer.setVisibility(View.GONE);
			activity.showKeyboard(activity.replyInput);
			break;
		}
	}
}
