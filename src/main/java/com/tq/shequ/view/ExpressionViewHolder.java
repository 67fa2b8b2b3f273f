/*
 * Holds the ImageView of one recycled emoji grid cell; it is stored in the cell view's tag.
 */
package com.tq.shequ.view;

import android.widget.ImageView;

final class ExpressionViewHolder { 
	final EmojiPanel panel;
	ImageView image;
	
	ExpressionViewHolder(EmojiPanel panel) {
		this.panel = panel;
	}
}
