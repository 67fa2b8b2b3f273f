package com.tq.shequ.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * Holds the row's views. fromView stores the holder as the view's tag so a recycled row can be
 * reused without new lookups.
 */
class DirViewHolder {
	ImageView coverView;
    TextView nameView;
    TextView countView;
    
    /**
     * Private, so holders are only made through fromView, which also sets the tag.
     */
    private DirViewHolder() {
    }
    
    public static DirViewHolder fromView(View view) {
    	DirViewHolder holder = new DirViewHolder();
    	holder.coverView = (ImageView) view.findViewById(R.id.image_dir_item);
    	holder.nameView = (TextView) view.findViewById(R.id.image_dir_item_name);
    	holder.countView = (TextView) view.findViewById(R.id.image_dir_item_count);
    	view.setTag(holder);
    	return holder;
    }
}
