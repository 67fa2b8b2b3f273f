/*
 * Holds the single image view of a row and stores itself as that row's tag, so the lookup runs
 * once.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ImageHolder {
    ImageView image;

    private ImageHolder() {
    }

    public static ImageHolder bind(View listItem) {
        ImageHolder holder = new ImageHolder();
        holder.image = (ImageView) listItem.findViewById(R.id.image);
        listItem.setTag(holder);
        return holder;
    }
}
