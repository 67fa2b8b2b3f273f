/*
 * Caches the R.id.image view of an inflated image cell and stores the holder as that view's tag,
 * so the cell can be rebound without another lookup.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;

import com.tq.shequ.R;

class SuggestionImageViewHolder {
    ImageView imageView;

    private SuggestionImageViewHolder() {
    }

    public static SuggestionImageViewHolder bindView(View view) {
        SuggestionImageViewHolder holder = new SuggestionImageViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(holder);

        return holder;
    }
}
