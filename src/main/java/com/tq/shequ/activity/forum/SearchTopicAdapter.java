/*
 * Feeds SearchTopicActivity's topics list into a ListView, one row per topic, with the search
 * keyword tinted in each title. Rows are recycled through their SearchTopicViewHolder tag. Each
 * bind first returns the row's old thumbnails to the activity's shared imageViewPool, then takes
 * up to three ImageViews back out of it. The adapter is its own click listener: each row carries
 * its position under R.id.position, and a click hides the search keyboard and opens that topic in
 * TopicInfoActivity.
 */
package com.tq.shequ.activity.forum;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;

import java.util.ArrayList;

class SearchTopicAdapter extends BaseAdapter implements View.OnClickListener {
	final SearchTopicActivity	activity;
	/**
	 * One builder is reused for every row's title; highlight clears and refills it on each getView
	 * call.
	 */
	private SpannableStringBuilder highlightBuilder = new SpannableStringBuilder();

	SearchTopicAdapter(SearchTopicActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Marks every non-overlapping, case-insensitive occurrence of keyword in title with a cyan
	 * foreground span. Both strings are lowercased and compared char by char, and after a match
	 * the scan jumps past it. Example: title "Hello hello" with keyword "LL" matches at index 2
	 * (span 2..4, i jumps to 4) and at index 8 (span 8..10). For "aaa" with "aa", only 0..2 is
	 * marked.
	 */
	private void highlight(SpannableStringBuilder result, String title, String keyword) {
		result.delete(0, result.length());
		result.append(title);

		// With an empty title or keyword the builder keeps the plain title and no span is set.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(keyword)) {
			return;
		}

		char[] titleChars = title.toLowerCase().toCharArray();
		char[] keywordChars = keyword.toLowerCase().toCharArray();
		
		// The bound stops i where the keyword still fits; if the keyword is longer than the title
		// the loop never runs.
		for (int i = 0; i <= titleChars.length - keywordChars.length;) {
			boolean eq = keywordChars[0] == titleChars[i];
			if (eq) {
				for (int j = 1; j < keywordChars.length; ++j) {
					if (keywordChars[j] != titleChars[i + j]) {
						eq = false;
						break;
					}
				}
			}

			if (eq) {
				result.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.cyan)), i, i + keywordChars.length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += keywordChars.length;
				continue;
			}
			++i;
		}
	}

	@Override
	public int getCount() {
		// Zero rows until the activity's topics list exists.
		return activity.topics == null ? 0 : activity.topics.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchTopicViewHolder holder;
		View view;
		if (convertView == null) {
			// A new row is inflated only when there is no view to recycle; bind stores the holder
			// in its tag.
			view = LayoutInflater.from(activity).inflate(R.layout.listitem_search_topic, null);
			holder = SearchTopicViewHolder.bind(view);
		} else {
			holder = (SearchTopicViewHolder) convertView.getTag();
			view = convertView;
		}

		Topic topic = activity.topics.get(position);
		// Runs before any view is taken from activity.imageViewPool below.
		holder.imageLayout.drainChildren(activity.imageViewPool);
		if (CollectionUtil.isEmpty(topic.getImages())) {
			holder.imageLayout.setVisibility(View.GONE);
		} else {
			holder.imageLayout.setVisibility(View.VISIBLE);

			ArrayList<Image> images = topic.getImages();
			// At most three images are shown per row, even if the topic has more.
			int max = Math.min(images.size(), 3);
			for (int i = 0; i < max; ++i) {
				ImageView image;
				// Reuse a pooled ImageView when one is left; otherwise create one with id
				// R.id.image.
				if (activity.imageViewPool.size() == 0) {
					image = new ImageView(activity);
					image.setId(R.id.image);
				} else {
					image = (ImageView) activity.imageViewPool.remove(0);
				}
				holder.imageLayout.loadImage(images.get(i), image, activity.imageSize);
			}
		}
		
		highlight(highlightBuilder, topic.getTitle(), activity.searchKey);
		holder.titleView.setText(highlightBuilder);
		if (TextUtils.isEmpty(topic.getContent())) {
			holder.excerptView.setVisibility(View.GONE);
		} else {
			holder.excerptView.setVisibility(View.VISIBLE);
			ExpressionUtil.setExpressionText(activity, topic.getContent(), holder.excerptView);
		}
		holder.nickView.setText(topic.getUser().getNickName());
		holder.timeView.setText(DateFormatUtil.formatDateTime(topic.getTime()));
		holder.countView.setText(String.valueOf(topic.getReplyNum()));

		// This position tag is what onClick reads back to find the topic.
		view.setTag(R.id.position, position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		activity.hideKeyboard(activity.searchInput);

		int position = (Integer) view.getTag(R.id.position);
		Topic topic = activity.topics.get(position);
		TopicInfoActivity.start(activity, topic.getId(), null);
	}
}
