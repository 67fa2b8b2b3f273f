/*
 * Renders the owner fragment's feed notes as list rows and turns a row tap into opening the
 * matching detail screen. The adapter keeps no list of its own: getCount, getView and onClick all
 * read MessageFragment.feeds directly, so the fragment must call notifyDataSetChanged after
 * changing that list. getView stores each row's position as a tag on the row view, and onClick
 * reads it back to pick the note and the screen to start.
 */
package com.tq.shequ.home;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.activity.carpool.CarpoolFloorInfoActivity2;
import com.tq.shequ.activity.carpool.CarpoolInfoActivity;
import com.tq.shequ.activity.forum.TopicFloorInfoActivity2;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.UrlUtils;

/**
 * 动态列表的适配器
 *
 *
 */
class FeedAdapter extends BaseAdapter implements View.OnClickListener {

    final MessageFragment owner;
    /**
     * Built once in the constructor and reused for every row: the header string with a cyan span
     * over its whole length, shown before a category-0 note's original content.
     */
    private SpannableString topicTitle;
    /**
     * Same as topicTitle but from header_feed_my_floor; used for any category other than 0.
     */
    private SpannableString floorTitle;
    /**
     * Added after text when a note has images, and shown alone when the text is empty.
     */
    private String pictureText;

    public FeedAdapter(MessageFragment owner) {
        this.owner = owner;
        Resources resources = owner.getResources();
        String text = resources.getString(R.string.header_feed_my_topic);
        topicTitle = new SpannableString(text);
        topicTitle.setSpan(new ForegroundColorSpan(owner.getResources().getColor(R.color.cyan)), 0, text.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        text = resources.getString(R.string.header_feed_my_floor);
        floorTitle = new SpannableString(text);
        floorTitle.setSpan(new ForegroundColorSpan(owner.getResources().getColor(R.color.cyan)), 0, text.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        pictureText = resources.getString(R.string.picture_content);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any cached or loaded
        // data exists.
        return owner.feeds == null ? 0 : owner.feeds.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not fetched through getItem; getView and onClick index owner.feeds by position
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedViewHolder holder;
        // A new row is inflated and bound once; a recycled row carries its FeedViewHolder as the
        // view tag set by FeedViewHolder.bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.getActivity()).inflate(R.layout.listitem_msg_feedback, null);
            holder = FeedViewHolder.bind(convertView);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
        }

        // 发表者
        CommunityNote note = (CommunityNote) owner.feeds.get(position);
        String userImage = note.getUser().getLogo();
        // An empty or null logo falls back to the bundled default photo; otherwise the logo goes
        // through UrlUtils.resolveUrl and the image loader shows it with the fragment's shared
        // display options.
        if (TextUtils.isEmpty(userImage)) {
            holder.userImage.setImageResource(R.drawable.default_photo);
        } else {
            userImage = UrlUtils.resolveUrl(userImage);
            ImageLoader.getInstance().displayImage(userImage, holder.userImage,
                    owner.imageOptions);
        }
        holder.userName.setText(note.getUser().getNickName());

        // 回复内容
        if (TextUtils.isEmpty(note.getReplyContent())) {
            // Example: empty reply text shows only pictureText; text "hi" with images shows "hi"
            // then pictureText; "hi" without images shows "hi" alone.
            holder.content.setText(pictureText);
        } else {
            if (note.hasReplyImages()) {
                ExpressionUtil.setExpressionText(owner.getActivity(),
                        note.getReplyContent() + pictureText,
                        holder.content);
            } else {
                ExpressionUtil.setExpressionText(owner.getActivity(),
                        note.getReplyContent(), holder.content);
            }
        }

        // 动态类型
        if (note.getCategory() == 0) {
            // setText replaces whatever a recycled row showed, and the lines below only append, so
            // the coloured header always comes first.
            holder.topic.setText(topicTitle);
        } else {
            holder.topic.setText(floorTitle);
        }

        // Same three cases as the reply content, but appended after the header instead of
        // replacing the text.
        if (TextUtils.isEmpty(note.getOriginalContent())) {
            holder.topic.append(pictureText);
        } else {
            if (note.hasOriginalImages()) {
                ExpressionUtil.appendExpressionText(owner.getActivity(),
                        note.getOriginalContent() + pictureText ,
                        holder.topic);
            } else {
                ExpressionUtil.appendExpressionText(owner.getActivity(),
                        note.getOriginalContent(), holder.topic);
            }
        }

        holder.gardenName.setText(note.getGardenName());
        holder.time.setText(DateFormatUtil.formatDateTime(note
                .getTime()));

        // The position tag is rewritten on every bind because a recycled row moves between
        // positions; onClick depends on it.
        holder.listItem.setTag(R.id.position, position);
        holder.listItem.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // getView set this tag on the row, so it holds the Integer position of the tapped note in
        // owner.feeds.
        int position = (Integer) v.getTag(R.id.position);
        CommunityNote note = (CommunityNote) owner.feeds.get(position);
        // Type 0 leads to the forum screens and any other type to the carpool screens; in each,
        // category 0 opens the post by owner and reply id, while other categories open the floor
        // screen, which also gets the event id.
        if (note.getType() == 0) {
            if (note.getCategory() == 0) {
                TopicInfoActivity.start(owner.getActivity(), note.getOwnerId(), note.getReplyId());
            } else {
                TopicFloorInfoActivity2.start(owner.getActivity(), note.getEventId(), note.getOwnerId(), note.getReplyId());
            }
        } else {
            if (note.getCategory() == 0) {
                CarpoolInfoActivity.launch(owner.getActivity(), note.getOwnerId(), note.getReplyId());
            } else {
                CarpoolFloorInfoActivity2.launch(owner.getActivity(), note.getEventId(), note.getOwnerId(), note.getReplyId());
            }
        }

    }

}
