/*
 * Shows MySuggestionActivity's suggestionList as rows of image, content, garden name and date, and
 * opens MySuggestionInfoActivity with the id of a tapped suggestion. The adapter reads the
 * activity's list on every call, so a refresh means filling that list and then calling
 * notifyDataSetChanged, as MySuggestionCallback does.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.UrlUtils;

class MySuggestionAdapter extends BaseAdapter implements View.OnClickListener {
    final MySuggestionActivity activity;

    MySuggestionAdapter(MySuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (activity.suggestionList == null) {
            return 0;
        }

        return activity.suggestionList.size();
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
        View view = convertView;
        MySuggestionViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_my_suggestion, null);
            holder = MySuggestionViewHolder.bindView(view);
        } else {
            holder = (MySuggestionViewHolder) view.getTag();
        }

        CommunityEvent suggestion = activity.suggestionList.get(position);
        // A suggestion without an image still goes through ImageLoader with a null URL, so a
        // reused row's image is reset. Otherwise the image path is resolved to a full URL first.
        if (suggestion.getImage() == null) {
            ImageLoader.getInstance().displayImage(null, holder.imageView, activity.displayOptions);
        } else {
            String url = UrlUtils.resolveUrl(suggestion.getImage().getPath());
            ImageLoader.getInstance().displayImage(url, holder.imageView, activity.displayOptions);
        }
        holder.contentText.setText(suggestion.getContent());
        holder.gardenNameText.setText(suggestion.getGardenName());
        holder.timeText.setText(DateFormatUtil.formatDate(suggestion.getTime()));

        // The position tag is rewritten on every bind because rows are recycled, and onClick reads
        // it to find the suggestion.
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.position);
        CommunityEvent suggestion = activity.suggestionList.get(position);

        MySuggestionInfoActivity.start(activity, suggestion.getId());
    }
}
