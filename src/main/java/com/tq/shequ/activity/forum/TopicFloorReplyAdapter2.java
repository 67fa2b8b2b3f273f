/*
 * Fills reply rows from the activity's replies list and routes their clicks back to
 * TopicFloorInfoActivity2. Each row's text is a cyan author prefix built by buildReplyText,
 * followed by the reply content, which ExpressionUtil adds to the same view. Row taps and delete
 * taps both land in onClick, which tells them apart by view id and finds the reply through the
 * position stored in the view's tag.
 */
package com.tq.shequ.activity.forum;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.model.User;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

class TopicFloorReplyAdapter2 extends BaseAdapter implements OnClickListener {
    final TopicFloorInfoActivity2 activity;

    TopicFloorReplyAdapter2(TopicFloorInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null replies list gives zero rows, so getView is never asked for a row.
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
        ReplyViewHolder holder = null;
        if (convertView == null) {
            // New rows are inflated and bound once; recycled rows reuse the holder kept in their
            // tag.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.listitem_topic_reply, null);
            holder = ReplyViewHolder.bind(convertView);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        FloorReply reply = (FloorReply) activity.replies.get(position);
        // setText replaces the recycled row's old text before the content is added to it.
        holder.messageView.setText(buildReplyText(reply.getUser()));
        ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.messageView);
        holder.timeView.setText(DateFormatUtil.formatDate(reply.getTime()));
        // The position is set again on every bind because a recycled row still carries the tag of
        // an earlier position.
        holder.deleteView.setTag(R.id.position, position);
        // the reply's author and the topic's creator may delete a reply
        if (UserSession.isCurrentUserId(reply.getUser().getId())
                || (activity.topicCreator != null
                        && UserSession.isCurrentUserId(activity.topicCreator.getId()))) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(this);
        } else {
            // A recycled row keeps its old click listener, but the hidden view cannot be tapped.
            holder.deleteView.setVisibility(View.GONE);
        }
        convertView.setTag(R.id.position, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Builds the cyan author prefix, and lz2Span also covers lzText when the author is the topic
     * creator. The span offsets assume the formatted text begins with the name followed directly
     * by lzText: a name of length 3 and an lzText of length 2 give the span 3 to 5.
     */
    private SpannableString buildReplyText(User user) {
        String name = user.getNickName();
        SpannableString str = null;
        if (activity.topicCreator != null
                && user.getId().equals(activity.topicCreator.getId())) {
            String text = activity.getString(R.string.format_reply_lz, name,
                    activity.lzText);
            str = new SpannableString(text);
            str.setSpan(new ForegroundColorSpan(activity.getResources()
                            .getColor(R.color.cyan)), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(activity.lz2Span, name.length(), name.length() + activity.lzText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String text = activity.getString(R.string.format_reply_user, name);
            str = new SpannableString(text);
            str.setSpan(new ForegroundColorSpan(activity.getResources()
                            .getColor(R.color.cyan)), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_delete:
                int position = (Integer) v.getTag(R.id.position);
                FloorReply reply = (FloorReply) activity.replies.get(position);
                // The tapped reply's id is stored on the activity before confirmDeleteReply is
                // called; the list position itself is not kept.
                activity.pendingDeleteId = reply.getId();
                activity.confirmDeleteReply();
                break;
            default:
                // Any other tapped view is a whole row: it becomes the reply target, the
                // expression panel is hidden and the keyboard opens on replyEdit.
                position = (Integer) v.getTag(R.id.position);
                activity.setReplyTarget(position);
                activity.expressionContainer.setVisibility(View.GONE);
                activity.showKeyboard(activity.replyEdit);
                break;
        }
    }

}
