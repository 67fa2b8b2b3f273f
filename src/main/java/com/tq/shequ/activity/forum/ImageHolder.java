/*
 * Holds the ImageView found under R.id.image and stores itself as the row's tag, so a recycled row
 * can reuse the lookup.
 */
package com.tq.shequ.activity.forum;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class ImageHolder {

    ImageView image;

    private ImageHolder() {
    }

    public static ImageHolder create(View view) {
        ImageHolder holder = new ImageHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);

        view.setTag(holder);
        return holder;
    }


}
