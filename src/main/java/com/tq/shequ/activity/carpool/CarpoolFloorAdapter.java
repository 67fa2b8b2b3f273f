/*
 * Shows the floors of a carpool thread as list rows and routes taps on them. getView reads the
 * state shared on CarpoolInfoActivity: floors, carpool, tempList, the image options and the span
 * objects. The carpool may still be null while its detail loads, and every branch that uses it
 * checks for that. Floor 1 shows the carpool's trip fields instead of its own text. Other floors
 * show up to two inline replies plus a count of the rest. onClick routes a tap by view id and by
 * the position and index tags that getView writes on every bind.
 */
package com.tq.shequ.activity.carpool;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Post2;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

class CarpoolFloorAdapter extends BaseAdapter implements View.OnClickListener {
    final CarpoolInfoActivity activity;
    /**
     * Resource strings loaded once in the constructor. They join each label to its value and
     * separate the lines of the first floor's trip text.
     */
    private String connector, lineBreak;

    CarpoolFloorAdapter(CarpoolInfoActivity a) {
        activity = a;
        connector = activity.getString(R.string.connector);
        lineBreak = activity.getString(R.string.line_break);
    }

    private SpannableString buildReplyText(User user) {
        SpannableString s;
        String userName = user.getNickName();
        if (activity.carpool != null && user.getId().equals(activity.carpool.getUser().getId())) {
            // For the carpool owner, the whole prefix is cyan, and lzSpanSecond also covers
            // lzText. That span runs from userName.length() for lzText.length() characters, so it
            // lands on the marker only if format_reply_lz places lzText straight after the name.
            String rs = activity.getString(R.string.format_reply_lz, userName, activity.lzText);
            s = new SpannableString(rs);
            s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, rs.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(activity.lzSpanSecond, userName.length(), userName.length() + activity.lzText.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String rs = activity.getString(R.string.format_reply_user, userName);
            s = new SpannableString(rs);
            s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), 0, rs.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @Override
    public int getCount() {
        // The list stays empty until the first page of floors creates activity.floors.
        return activity.floors == null ? 0 : activity.floors.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position in activity.floors rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloorViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_carpool_floor, null);
            holder = FloorViewHolder.bind(convertView);
        } else {
            // A recycled row carries the holder that FloorViewHolder.bind stored as its tag.
            holder = (FloorViewHolder) convertView.getTag();
        }
        Post2 floor = activity.floors.get(position);

        String logo = floor.getUser().getLogo();
        // Both branches set the image, so a recycled row never keeps the previous author's photo.
        if (TextUtils.isEmpty(logo)) {
            holder.userImage.setImageResource(R.drawable.default_photo);
        } else {
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo), holder.userImage,
                    activity.photoOptions);
        }

        holder.userName.setText(floor.getUser().getNickName());
        // The owner mark is only added once the carpool detail has loaded, because it compares the
        // floor author's id with the carpool owner's id.
        if (activity.carpool != null && floor.getUser().getId().equals(activity.carpool.getUser().getId())) {
            holder.userName.append(activity.lzSpannable);
        }

        // the first floor shows the carpool details
        if (floor.getFloorNo() == 1 && activity.carpool != null) {
            // Builds "label, connector, value" lines for start point, destination, start time and
            // phone, then appends the content only when it is non-empty. Until the carpool loads,
            // floor 1 falls back to its own content.
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getString(R.string.carpool_starting_point)).append(connector)
                    .append(activity.carpool.getStartPoint()).append(lineBreak);
            sb.append(activity.getString(R.string.carpool_destination)).append(connector)
                    .append(activity.carpool.getDestination()).append(lineBreak);
            sb.append(activity.getString(R.string.carpool_start_time)).append(connector)
                    .append(DateFormatUtil.formatDateTime(activity.carpool.getStartTime())).append(lineBreak);
            sb.append(activity.getString(R.string.carpool_phone)).append(connector)
                    .append(activity.carpool.getPhone());
            if (!TextUtils.isEmpty(activity.carpool.getContent())) {
                sb.append(lineBreak).append(activity.carpool.getContent());
            }
            holder.floorContent.setText(sb.toString());
        } else {
            ExpressionUtil.setExpressionText(activity, floor.getContent(), holder.floorContent);
        }

        holder.floorLayer.setText(activity.getString(R.string.format_layer, floor.getFloorNo()));
        holder.floorTime.setText(DateFormatUtil.formatDate(floor.getTime()));

        // Passes the shared tempList to drainChildren before refilling the row. The loop below
        // takes views from that list before it creates any new ones.
        holder.imageContent.drainChildren(activity.tempList);
        if (CollectionUtil.isEmpty(floor.getImages())) {
            holder.imageContent.setVisibility(View.GONE);
        } else {
            holder.imageContent.setVisibility(View.VISIBLE);
            ArrayList<Image> images = floor.getImages();
            ImageView image;
            for (int i = 0; i < images.size(); i++) {
                // reuse recycled image views where possible
                if (activity.tempList.size() == 0) {
                    image = new ImageView(activity);
                    image.setId(R.id.image);
                } else {
                    image = activity.tempList.remove(0);
                }
                holder.imageContent.loadImage(images.get(i), image, activity.contentWidth, activity.contentWidth,
                        activity.pictureOptions);
                // The row position on each image lets onClick find the floor's full image list.
                image.setTag(R.id.position, position);
                image.setOnClickListener(this);
            }
        }

        // A null or empty reply list counts as 0.
        int replyCount = CollectionUtil.isEmpty(floor.getReplies()) ? 0 : floor.getReplies().size();
        // Floor 1 never shows a reply button or inline replies.
        holder.replyButton.setVisibility(floor.getFloorNo() == 1 ? View.GONE : View.VISIBLE);
        if (replyCount == 0 || floor.getFloorNo() == 1) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            FloorReply2 reply = (FloorReply2) floor.getReplies().get(0);
            holder.replyMsg1.setText(buildReplyText(reply.getUser()));
            ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.replyMsg1);
            holder.replyTime1.setText(DateFormatUtil.formatDate(reply.getTime()));
            if (replyCount == 1) {
                holder.reply2Layout.setVisibility(View.GONE);
                holder.replyMoreLayout.setVisibility(View.GONE);
            } else {
                holder.reply2Layout.setVisibility(View.VISIBLE);
                reply = (FloorReply2) floor.getReplies().get(1);
                holder.replyMsg2.setText(buildReplyText(reply.getUser()));
                ExpressionUtil.appendExpressionText(activity, reply.getContent(), holder.replyMsg2);
                holder.replyTime2.setText(DateFormatUtil.formatDate(reply.getTime()));
                // The remaining count uses whichever is larger, the server's replyNum or the
                // loaded count. Example: replyNum 5 with 2 loaded gives 3 more. If replyNum is
                // below the loaded count, 2 loaded gives 0 and the "more" row is hidden.
                int remain = Math.max(floor.getReplyNum(), replyCount) - 2;
                if (remain <= 0) {
                    holder.replyMoreLayout.setVisibility(View.GONE);
                } else {
                    holder.replyMoreLayout.setVisibility(View.VISIBLE);
                    holder.replyRemain.setText(activity.getString(R.string.format_reply_remain, remain));
                }
            }
        }

        // index: -1 reply to the floor, 0/1 the shown replies, -2 more replies
        holder.replyButton.setTag(R.id.position, position);
        // Index -1 is the reply button, 0 and 1 are the inline replies, and -2 is "more". These
        // tags are rewritten on every bind because rows are recycled across positions.
        holder.replyButton.setTag(R.id.index, -1);
        holder.replyButton.setOnClickListener(this);

        holder.reply1Layout.setTag(R.id.position, position);
        holder.reply1Layout.setTag(R.id.index, 0);
        holder.reply1Layout.setOnClickListener(this);

        holder.reply2Layout.setTag(R.id.position, position);
        holder.reply2Layout.setTag(R.id.index, 1);
        holder.reply2Layout.setOnClickListener(this);

        holder.replyMoreLayout.setTag(R.id.position, position);
        holder.replyMoreLayout.setTag(R.id.index, -2);
        holder.replyMoreLayout.setOnClickListener(this);

        // The row shares this listener, and onClick tells the row apart from its children by view
        // id.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.listitem) {
            // A tap on the row only closes the input panel.
            activity.hideInputPanel();
        } else if (v.getId() == R.id.image) {
            activity.hideInputPanel();
            int position = (Integer) v.getTag(R.id.position);
            Image image = (Image) v.getTag(R.id.image);
            // Opens the photo viewer with all of the floor's images and the path of the Image
            // tagged on the tapped view.
            PhotoViewActivity.start(activity, activity.floors.get(position).getImages(), image.getPath());
        } else {
            int position = (Integer) v.getTag(R.id.position);
            int index = (Integer) v.getTag(R.id.index);
            // The carpool must have loaded, because a copy of its owner is passed to the floor
            // detail screen together with the floor and the tapped index.
            if (position >= 0 && activity.carpool != null) {
                CarpoolFloorInfoActivity.launch(activity, activity.floors.get(position), index,
                        activity.carpool.getUser().copy());
            }
        }
    }
}
