/*
 * Finds the image, content, garden name and time views of a suggestion row once and keeps them in
 * the row's tag. MySuggestionAdapter fetches them from there when a row is reused, and bindView is
 * the only way to build a holder.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class MySuggestionViewHolder {
    ImageView imageView;
    TextView contentText;
    TextView gardenNameText;
    TextView timeText;

    private MySuggestionViewHolder() {
    }

    public static MySuggestionViewHolder bindView(View view) {
        MySuggestionViewHolder holder = new MySuggestionViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        holder.contentText = (TextView) view.findViewById(R.id.content);
        holder.gardenNameText = (TextView) view.findViewById(R.id.garden_name);
        holder.timeText = (TextView) view.findViewById(R.id.time);
        view.setTag(holder);

        return holder;
    }
}
