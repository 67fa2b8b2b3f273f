/*
 * Shows the question-and-answer thread held in SuggestionInfoActivity.suggestionItems. Each row
 * gets an ask or answer badge from the post type and a text color that marks the newest question
 * or answer. Its image strip is built from image views shared through the activity's imageList
 * pool. Tapping an image opens PhotoViewActivity with the post's images, starting at the tapped
 * one, found through the position and index tags set during binding.
 */
package com.tq.shequ.activity;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 物业建议详情适配器
 */
class SuggestionInfoAdapter2 extends BaseAdapter implements OnClickListener {

	final SuggestionInfoActivity activity;

	private int primaryColor;
	private int secondaryColor;
	private int thirdColor;

	public SuggestionInfoAdapter2(SuggestionInfoActivity context) {
		activity = context;
		// Colors are read once here instead of on every bind. Primary marks the newest question,
		// secondary the newest answer, and third every other post.
		Resources resources = activity.getResources();
		primaryColor = resources.getColor(R.color.text_color_primary);
		secondaryColor = resources.getColor(R.color.text_color_secondary);
		thirdColor = resources.getColor(R.color.text_color_third);
	}

	@Override
	public int getCount() {
		return activity.suggestionItems == null ? 0 : activity.suggestionItems
				.size();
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
		SuggestionInfoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.listitem_suggestion_item, null);
			holder = SuggestionInfoViewHolder.bind(convertView);
		} else {
			holder = (SuggestionInfoViewHolder) convertView.getTag();
		}

		Post post = activity.suggestionItems.get(position);
		
		holder.contentView.setText(post.getContent());
		
		
		
		holder.timeView.setText(DateFormatUtil.formatDateTime(post.getTime()));
		// Type 0 is shown as a question with the yellow badge; any other type value is shown as an
		// answer with the blue badge.
		if (post.getType() == 0) {
			holder.typeView.setText(R.string.ask);
			holder.typeView.setBackgroundResource(R.drawable.icon_yellow);
		} else {
			holder.typeView.setText(R.string.answer);
			holder.typeView.setBackgroundResource(R.drawable.icon_blue);
		}
		// lastAsk is checked first, so a post whose id matched both lastAsk and lastAnswer would
		// take the primary color.
		if (post.getId().equals(activity.lastAsk)) {
			holder.contentView.setTextColor(primaryColor);
		} else if (post.getId().equals(activity.lastAnswer)) {
			holder.contentView.setTextColor(secondaryColor);
		} else {
			holder.contentView.setTextColor(thirdColor);
		}
		// reuse image views from the pool kept by the activity
		holder.imageLayout.drainChildren(activity.imageList);
		// Posts without images only hide the layout. The pool drain above runs for every row,
		// whether or not the post has images.
		if (CollectionUtil.isEmpty(post.getImages())) {
			holder.imageLayout.setVisibility(View.GONE);
		} else {
			holder.imageLayout.setVisibility(View.VISIBLE);

			ArrayList<Image> images = post.getImages();
			for (int i = 0; i < images.size(); i++) {
				ImageView imageView;
				// A new ImageView is made only when the pool is empty; otherwise the first pooled
				// view is taken out. Each image of the post uses one view.
				if (activity.imageList.size() == 0) {
					imageView = new ImageView(activity);
					imageView.setId(R.id.image);
				} else {
					imageView = (ImageView) activity.imageList.remove(0);
				}
				holder.imageLayout.loadImage(images.get(i), imageView,
						activity.itemWidth, activity.itemWidth,
						activity.imageOptions);
				// Each image view carries the row position and its index within the post. For
				// example, the third image of row 4 gets position 4 and index 2, which onClick
				// uses to pick the post and the starting image.
				imageView.setTag(R.id.position, position);
				imageView.setTag(R.id.index, i);
				imageView.setOnClickListener(this);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		int index = (Integer) v.getTag(R.id.index);
		Post info = activity.suggestionItems.get(position);

		PhotoViewActivity.start(activity, info.getImages(), ((Image) info.getImages()
				.get(index)).getPath());
	}

}
