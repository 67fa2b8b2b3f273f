package com.tq.shequ.activity.carpool;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.model.User;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

/**
 * Lists activity.replies. Each row starts with the author prefix, followed by the reply content
 * with expressions.
 */
class FloorReplyAdapter extends BaseAdapter implements View.OnClickListener {
    final CarpoolFloorInfoActivity activity;

    FloorReplyAdapter(CarpoolFloorInfoActivity activity) {
        this.activity = activity;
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
        // Every row reports id 0, so nothing may rely on item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloorReplyViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_carpool_reply, null);
            holder = FloorReplyViewHolder.bind(view);
        } else {
            holder = (FloorReplyViewHolder) view.getTag();
        }
        FloorReply2 reply = activity.replies.get(position);
        // setText replaces the recycled row's old text, and the content is then appended after the
        // prefix.
        holder.message.setText(buildReplyText(reply.getUser()));
        ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.message);
        holder.time.setText(DateFormatUtil.formatDate(reply.getTime()));
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);
        return view;
    }

    private SpannableString buildReplyText(User user) {
        String nickname = user.getNickName();
        SpannableString replyText;
        // The creator's replies get the posterLabel format only once creator is loaded; while it is
        // null, every reply uses the plain format.
        if (activity.creator != null && user.getId().equals(activity.creator.getId())) {
            //楼主
            String text = activity.getString(R.string.format_reply_lz, nickname, activity.posterLabel);
            replyText = new SpannableString(text);
            replyText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color
                    .cyan)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Assumes format_reply_lz puts posterLabel right after the nickname. For example, a 4-char
            // nickname and a 2-char label give a span of 4 to 6.
            replyText.setSpan(activity.posterBaselineSpan, nickname.length(), nickname.length()
                    + activity.posterLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String text = activity.getString(R.string.format_reply_user, nickname);
            replyText = new SpannableString(text);
            replyText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color
                    .cyan)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return replyText;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set at bind. The reply becomes the target, the
        // expression panel closes, and the keyboard opens on inputEdit.
        int pos = (Integer) v.getTag(R.id.position);
        activity.selectReply(pos);
        activity.expressionPanel.setVisibility(View.GONE);
        activity.showKeyboard(activity.inputEdit);
    }
}
