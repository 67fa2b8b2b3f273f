/*
 * Turns the floors of a topic held by TopicInfoActivity into list rows, reading its floors, topic,
 * image pool, sizes and popup views directly. getView recycles rows through FloorHolder and moves
 * image views between rows through the activity's shared imageViewPool. It also shows up to two
 * replies to each floor plus a count of the rest. Every click in a row comes back to onClick,
 * which tells clicks apart by view id and by the position and index tags set in getView. It then
 * hides the input panel, opens the photo viewer, opens TopicFloorInfoActivity or shows the
 * reply/delete popup.
 */
package com.tq.shequ.activity.forum;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Reply;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

class FloorAdapter extends BaseAdapter implements View.OnClickListener {

    final TopicInfoActivity activity;

    FloorAdapter(TopicInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the cyan label that names the author of a floor reply. When that author is the
     * topic's author, the lz format adds activity.lzLabel, and lzSpanSmall is laid from
     * name.length() for lzLabel.length() characters. That span covers the label only if the
     * formatted text starts with the name followed directly by the label; for "Ann" and a
     * two-character label it spans characters 3 to 5.
     */
    private SpannableString buildReplySpan(User user) {
        String name = user.getNickName();
        SpannableString span;
        if (null == activity.topic || !user.getId().equals(activity.topic.getUser().getId())) {
            String text = activity.getString(R.string.format_reply_user, name);
            span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String text = activity.getString(R.string.format_reply_lz, name, activity.lzLabel);
            span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(activity.lzSpanSmall, name.length(), name.length() + activity.lzLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    @Override
    public int getCount() {
        // A null floor list counts as zero rows, so the list can draw before any floors are set.
        return null == activity.floors ? 0 : activity.floors.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are always read from activity.floors by position, so no item or id is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FloorHolder holder;
        // A new row is inflated and its FloorHolder is stored as the view tag; a recycled row gets
        // that holder back from the tag.
        if (null == view) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_topic_floor, null);
            holder = FloorHolder.create(view);
        } else {
            holder = (FloorHolder) view.getTag();
        }

        Reply reply = (Reply) activity.floors.get(position);
        String logo = reply.getUser().getLogo();
        if (TextUtils.isEmpty(logo)) {
            holder.userImage.setImageResource(R.drawable.default_photo);
        } else {
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo), holder.userImage, activity.photoOptions);
        }

        holder.userName.setText(reply.getUser().getNickName());
        // Floors written by the topic's author get activity.lzText appended after the nickname.
        if (reply.getUser().getId().equals(activity.topic.getUser().getId())) {
            holder.userName.append(activity.lzText);
        }
        ExpressionUtil.setExpressionText(activity, reply.getContent(), holder.floorContent);
        holder.floorLayer.setText(activity.getString(R.string.format_layer, reply.getFloorNo()));
        holder.floorTime.setText(DateFormatUtil.formatDate(reply.getTime()));
        //  images
        holder.imageContent.drainChildren(activity.imageViewPool);
        // drainChildren has just been given the shared pool, so each image below first reuses a
        // pooled ImageView and creates a new one only when the pool is empty.
        if (CollectionUtil.isEmpty(reply.getImages())) {
            holder.imageContent.setVisibility(View.GONE);
        } else {
            holder.imageContent.setVisibility(View.VISIBLE);
            ArrayList images = reply.getImages();
            for (int j = 0; j < images.size(); ++j) {
                ImageView iv;
                if (activity.imageViewPool.size() == 0) {
                    iv = new ImageView(activity);
                    // New image views get the id R.id.image, so onClick sends taps on them to the
                    // photo viewer branch.
                    iv.setId(R.id.image);
                } else {
                    iv = (ImageView) activity.imageViewPool.remove(0);
                }

                holder.imageContent.loadImage((Image) images.get(j), iv, activity.contentWidth, activity.contentWidth, activity.pictureOptions);
                // The position tag lets onClick find this floor's image list.
                iv.setTag(R.id.position, position);
                iv.setOnClickListener(this);
            }
        }

        int replyCount;
        if (CollectionUtil.isEmpty(reply.getFloorReplys())) {
            replyCount = 0;
        } else {
            replyCount = reply.getFloorReplys().size();
        }
        // Floor number 1 never shows the reply button or the reply previews.
        holder.reply.setVisibility(reply.getFloorNo() == 1 ? View.GONE : View.VISIBLE);
        if (replyCount != 0 && reply.getFloorNo() != 1) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            FloorReply fr = (FloorReply) reply.getFloorReplys().get(0);
            holder.replyMsg1.setText(buildReplySpan(fr.getUser()));
            ExpressionUtil.appendExpressionText(activity, fr.getContent(), holder.replyMsg1);
            holder.replyTime1.setText(DateFormatUtil.formatDate(fr.getTime()));
            if (replyCount == 1) {
                holder.reply2.setVisibility(View.GONE);
                holder.replyMore.setVisibility(View.GONE);
            } else {
                holder.reply2.setVisibility(View.VISIBLE);
                fr = (FloorReply) reply.getFloorReplys().get(1);
                holder.replyMsg2.setText(buildReplySpan(fr.getUser()));
                ExpressionUtil.appendExpressionText(activity, fr.getContent(), holder.replyMsg2);
                holder.replyTime2.setText(DateFormatUtil.formatDate(fr.getTime()));

                // The remaining count is the larger of the server's reply number and the loaded
                // list size, minus the two previews shown. A replyNum of 5 with two loaded gives
                // 3; a replyNum of 0 with three loaded still gives 1.
                int remain = Math.max(reply.getReplyNum(), replyCount) - 2;
                if (remain <= 0) {
                    holder.replyMore.setVisibility(View.GONE);
                } else {
                    holder.replyMore.setVisibility(View.VISIBLE);
                    holder.replyRemain.setText(activity.getString(R.string.format_reply_remain, remain));
                }
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // Index tags encode the action: -1 is the reply button that opens the popup, 0 and 1 are
        // the two preview rows, and -2 is the "more" row. onClick opens TopicFloorInfoActivity for
        // any index other than -1.
        holder.reply.setTag(R.id.position, position);
        holder.reply.setTag(R.id.index, -1);
        holder.reply.setOnClickListener(this);
        holder.reply1.setTag(R.id.position, position);
        holder.reply1.setTag(R.id.index, 0);
        holder.reply1.setOnClickListener(this);
        holder.reply2.setTag(R.id.position, position);
        holder.reply2.setTag(R.id.index, 1);
        holder.reply2.setOnClickListener(this);
        holder.replyMore.setTag(R.id.position, position);
        holder.replyMore.setTag(R.id.index, -2);
        holder.replyMore.setOnClickListener(this);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps whose view id is listitem only close the input panel.
        if (v.getId() == R.id.listitem) {
            activity.hideInputPanel();
        } else if (v.getId() == R.id.image) {
            activity.hideInputPanel();
            int position = (Integer) v.getTag(R.id.position);
            final Image image = (Image) v.getTag(R.id.image);
            PhotoViewActivity.start(activity, ((Reply) activity.floors.get(position)).getImages(), image.getPath());
        } else {
            int position = (Integer) v.getTag(R.id.position);
            int index = (Integer) v.getTag(R.id.index);
            // Nothing happens until the topic is loaded.
            if (position >= 0 && activity.topic != null) {
                if (index != -1) {
                    TopicFloorInfoActivity.start(activity, (Reply) activity.floors.get(position), index, this.activity.topic.getUser().copy());
                } else {
                    // initPopup builds the popup the first time it is needed.
                    if (null == activity.popupWindow) {
                        activity.initPopup();
                    }

                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // Users who wrote neither the floor nor the topic get only popReply2View,
                    // placed popSingleWidth to the left of the button. Others get reply and
                    // delete, placed two popItemWidth to the left. In both cases y is (top +
                    // bottom - popHeight) / 2, which centres the popup on the button: top 100,
                    // bottom 160 and height 40 give 110.
                    if (!UserSession.isCurrentUserId(((Reply) this.activity.floors.get(position)).getUser().getId()) && !UserSession.isCurrentUserId(this.activity.topic.getUser().getId())) {
                        activity.popDeleteView.setVisibility(View.GONE);
                        activity.popDividerView.setVisibility(View.GONE);
                        activity.popReplyView.setVisibility(View.GONE);
                        activity.popReply2View.setVisibility(View.VISIBLE);
                        activity.popReply2View.setTag(R.id.position, position);
                        activity.popReply2View.setTag(R.id.index, -1);
                        activity.popupWindow.showAtLocation(activity.rootView, Gravity.NO_GRAVITY, rect.left - activity.popSingleWidth, (rect.top + rect.bottom - activity.popHeight) / 2);
                    } else {
                        activity.popDeleteView.setVisibility(View.VISIBLE);
                        activity.popDividerView.setVisibility(View.VISIBLE);
                        activity.popReplyView.setVisibility(View.VISIBLE);
                        activity.popReply2View.setVisibility(View.GONE);
                        activity.popReplyView.setTag(R.id.position, position);
                        activity.popReplyView.setTag(R.id.index, -1);
                        activity.popDeleteView.setTag(R.id.position, position);
                        activity.popupWindow.showAtLocation(activity.rootView, Gravity.NO_GRAVITY, rect.left - activity.popItemWidth * 2, (rect.top + rect.bottom - activity.popHeight) / 2);
                    }
                }
            }

        }
    }

}
