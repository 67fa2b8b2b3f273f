/*
 * Keeps a thread row's content text, ask or answer badge, time text and ImageLayout, found once in
 * bindView and stored as the row's tag so SuggestionInfoAdapter can reuse the row. The private
 * constructor leaves bindView as the only factory.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.ImageLayout;

class SuggestionItemViewHolder {
    TextView suggestionContentText;
    TextView suggestionTypeText;
    TextView timeText;
    ImageLayout imageLayout;

    private SuggestionItemViewHolder() {
    }

    public static SuggestionItemViewHolder bindView(View view) {
        SuggestionItemViewHolder holder = new SuggestionItemViewHolder();
        holder.suggestionContentText = (TextView) view.findViewById(R.id.suggestion_content);
        holder.suggestionTypeText = (TextView) view.findViewById(R.id.suggestion_type);
        holder.timeText = (TextView) view.findViewById(R.id.time);
        holder.imageLayout = (ImageLayout) view.findViewById(R.id.image_content);
        view.setTag(holder);

        return holder;
    }
}
