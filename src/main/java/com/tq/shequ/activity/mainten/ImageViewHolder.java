/*
 * Looks up the image view of a list row once and stores the holder as the row's tag, so a recycled
 * row can hand it back without another findViewById.
 */
package com.tq.shequ.activity.mainten;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ImageViewHolder {

    ImageView imageView;

    private ImageViewHolder() {
    }

    public static ImageViewHolder bind(View convertView) {
        ImageViewHolder holder = new ImageViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);

        return holder;
    }
}
