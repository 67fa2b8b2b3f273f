/*
 * Caches a feed row's child views so FeedAdapter looks them up once per inflated row rather than
 * on every bind.
 */
package com.tq.shequ.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class FeedViewHolder {

    View listItem;
    ImageView userImage;
    TextView userName;
    TextView content;
    TextView topic;
    TextView time;
    TextView gardenName;

    private FeedViewHolder() {
    }

    /**
     * Looks up the row's seven child views and stores the holder as the view's tag, which is how
     * FeedAdapter.getView recovers it from a recycled row.
     */
    public static FeedViewHolder bind(View view) {
        FeedViewHolder holder = new FeedViewHolder();
        holder.userName = (TextView) view.findViewById(R.id.user_name);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.topic = (TextView) view.findViewById(R.id.feed_topic);
        holder.gardenName = (TextView) view.findViewById(R.id.garden_name);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.userImage = (ImageView) view.findViewById(R.id.user_image);
        holder.listItem = view.findViewById(R.id.listitem);
        view.setTag(holder);
        return holder;
    }

}
