/*
 * Renders MySuggestionInfoActivity's suggestionItems as a thread of posts, each with content,
 * time, an ask or answer badge and an image layout, and opens PhotoViewActivity for a tapped
 * image. Image views are shared through activity.imageList: each bind first calls drainChildren
 * with that list, then takes views from it, creating new ones only when it is empty. The content
 * colour marks the post whose id matches activity.lastAsk or lastAnswer, which
 * SuggestionInfoCallback sets.
 */
package com.tq.shequ.activity;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Post;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;

import java.util.ArrayList;

class SuggestionInfoAdapter extends BaseAdapter implements View.OnClickListener {
    final MySuggestionInfoActivity activity;
    private int textColorPrimary;
    private int textColorSecondary;
    private int textColorThird;

    /**
     * The three text colours are resolved once here rather than on every row bind.
     */
    public SuggestionInfoAdapter(MySuggestionInfoActivity activity) {
        this.activity = activity;

        Resources resources = activity.getResources();
        textColorPrimary = resources.getColor(R.color.text_color_primary);
        textColorSecondary = resources.getColor(R.color.text_color_secondary);
        textColorThird = resources.getColor(R.color.text_color_third);
    }

    @Override
    public int getCount() {
        if (activity.suggestionItems == null) {
            return 0;
        }

        return activity.suggestionItems.size();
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
        View view = convertView;
        SuggestionItemViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_suggestion_item, null);
            holder = SuggestionItemViewHolder.bindView(view);
        } else {
            holder = (SuggestionItemViewHolder) view.getTag();
        }

        Post post = activity.suggestionItems.get(position);
        holder.suggestionContentText.setText(post.getContent());
        holder.timeText.setText(DateFormatUtil.formatDateTime(post.getTime()));

        // type 0 is a question, anything else an answer
        if (post.getType() == 0) {
            holder.suggestionTypeText.setText(R.string.ask);
            holder.suggestionTypeText.setBackgroundResource(R.drawable.icon_yellow);
        } else {
            holder.suggestionTypeText.setText(R.string.answer);
            holder.suggestionTypeText.setBackgroundResource(R.drawable.icon_blue);
        }

        // The id is compared with lastAsk first, so a post matching both gets the primary colour,
        // and every other post gets the third colour. getId must be non-null here.
        if (post.getId().equals(activity.lastAsk)) {
            holder.suggestionContentText.setTextColor(textColorPrimary);
        } else if (post.getId().equals(activity.lastAnswer)) {
            holder.suggestionContentText.setTextColor(textColorSecondary);
        } else {
            holder.suggestionContentText.setTextColor(textColorThird);
        }

        ImageView imageView;
        // drainChildren runs before the image check, so it also runs for a post with no images.
        holder.imageLayout.drainChildren(activity.imageList);
        if (CollectionUtil.isEmpty(post.getImages())) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            ArrayList<Image> images = post.getImages();
            for (int i = 0; i < images.size(); i++) {
                // For example, binding a post with 3 images while imageList holds one view reuses
                // that view for image 0 and creates new ImageViews, with id R.id.image, for images
                // 1 and 2.
                if (activity.imageList.size() == 0) {
                    imageView = new ImageView(activity);
                    imageView.setId(R.id.image);
                } else {
                    imageView = activity.imageList.remove(0);
                }

                holder.imageLayout.loadImage(images.get(i), imageView, activity.screenImageWidth, activity.screenImageWidth, activity.imageOptions);
                // Both the post position and the image index are stored on each image view,
                // because onClick needs both to find the post and the tapped image.
                imageView.setTag(R.id.position, position);
                imageView.setTag(R.id.index, i);
                imageView.setOnClickListener(this);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // For example, tags of position 4 and index 1 pass all of post 4's images to
        // PhotoViewActivity, along with the path of the second image.
        int parentIndex = (Integer) v.getTag(R.id.position);
        int index = (Integer) v.getTag(R.id.index);
        Post post = activity.suggestionItems.get(parentIndex);
        PhotoViewActivity.start(activity, post.getImages(), ((Image) post.getImages().get(index)).getPath());
    }
}
