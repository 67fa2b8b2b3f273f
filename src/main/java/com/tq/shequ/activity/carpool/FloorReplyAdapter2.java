/*
 * Renders the replies of a floor in CarpoolFloorInfoActivity2 and turns a tap on a reply into a
 * reply target with the keyboard open. Rows read activity.replies, which FloorReplyPageCallback
 * fills. The author prefix depends on activity.creator, which FloorDetailCallback sets before it
 * calls notifyDataSetChanged, so rows are redrawn once the floor detail arrives. Each row is a
 * cyan author prefix followed by the reply content, with expressions added by ExpressionUtil.
 */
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

class FloorReplyAdapter2 extends BaseAdapter implements View.OnClickListener {
    final CarpoolFloorInfoActivity2 activity;

    FloorReplyAdapter2(CarpoolFloorInfoActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // There are zero rows until a reply page has created the list.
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
        FloorReplyViewHolder2 holder;
        View view = convertView;
        // On inflate, a holder is created and stored as the tag. Otherwise the holder is taken
        // from the recycled view's tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_carpool_reply, null);
            holder = FloorReplyViewHolder2.bind(view);
        } else {
            holder = (FloorReplyViewHolder2) view.getTag();
        }
        FloorReply2 reply = activity.replies.get(position);
        // setText resets the row to just the author prefix. appendExpressionText then adds the
        // content after it, not after a recycled row's old text.
        holder.message.setText(buildReplyText(reply.getUser()));
        ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.message);
        holder.time.setText(DateFormatUtil.formatDate(reply.getTime()));
        // The position goes under a key so the holder tag stays intact. Setting it on every bind
        // keeps a recycled row pointing at the reply it now shows.
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Builds the author prefix. The whole prefix is colored cyan, and for the creator a second
     * span from posterBaselineSpan covers the label.
     */
    private SpannableString buildReplyText(User user) {
        String nickname = user.getNickName();
        SpannableString replyText;
        // Only when creator has loaded and matches the author does the reply get the posterLabel
        // format; otherwise the plain format is used.
        if (activity.creator != null && user.getId().equals(activity.creator.getId())) {
            //楼主
            String text = activity.getString(R.string.format_reply_lz, nickname, activity.posterLabel);
            replyText = new SpannableString(text);
            replyText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color
                    .cyan)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The span depends on format_reply_lz placing posterLabel directly after the nickname. For
            // example, a 3-char nickname and a 2-char label give a span of 3 to 5.
            replyText.setSpan(activity.posterBaselineSpan, nickname.length(), nickname.length()
                    + activity.posterLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Any other author gets the plain format, which holds only the nickname.
            String text = activity.getString(R.string.format_reply_user, nickname);
            replyText = new SpannableString(text);
            replyText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color
                    .cyan)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return replyText;
    }

    @Override
    public void onClick(View v) {
        // The position is read from the keyed tag set in getView. The reply becomes the target,
        // the expression panel is hidden and the keyboard opens on inputEdit.
        int pos = (Integer) v.getTag(R.id.position);
        activity.selectReply(pos);
        activity.expressionPanel.setVisibility(View.GONE);
        activity.showKeyboard(activity.inputEdit);
    }
}
