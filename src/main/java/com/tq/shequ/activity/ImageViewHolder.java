/*
 * Caches the R.id.image view of an inflated layout and stores the holder as that view's tag, so a
 * recycled view can be rebound without another lookup.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ImageViewHolder {
    ImageView imageView;

    private ImageViewHolder() {
    }

    public static ImageViewHolder bindView(View view) {
        ImageViewHolder holder = new ImageViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(holder);

        return holder;
    }
}
