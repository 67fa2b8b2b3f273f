/*
 * Binds NoticesActivity's items to rows showing title, excerpt and date. When a row's item view is
 * tapped, it opens NoticeInfoActivity with that notice's id. The list lives in the activity and is
 * read on every call.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.Article;
import com.tq.shequ.util.DateFormatUtil;

class NoticesAdapter extends BaseAdapter implements View.OnClickListener {
    final NoticesActivity activity;

    NoticesAdapter(NoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (activity.items == null) {
            return 0;
        }

        return activity.items.size();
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
        NoticeViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_notice, null);
            holder = NoticeViewHolder.bindView(view);
        } else {
            holder = (NoticeViewHolder) view.getTag();
        }

        Article notice = activity.items.get(position);
        holder.titleText.setText(notice.getTitle());
        holder.excerptText.setText(notice.getExcerpt());
        holder.timeText.setText(DateFormatUtil.formatDate(notice.getTime()));

        // The click target is the holder's item view, not the returned row. Its position tag is
        // rewritten on each bind because rows are recycled.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.position);
        Article notice = activity.items.get(position);
        NoticeInfoActivity.start(activity, notice.getId());
    }

}
