/*
 * Adapter for one page of the emoji grid. It shows the slice of expression resource ids that
 * starts at pageIndex * pageSize and reuses cell views through ExpressionViewHolder.
 */
package com.tq.shequ.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tq.shequ.R;

public class ExpressionGridAdapter extends BaseAdapter {
	private int pageIndex;
	private int pageSize;
	private int[] expressions;
	private LayoutInflater inflater;
	
	final EmojiPanel panel;

	public ExpressionGridAdapter(EmojiPanel panel, int pageIndex, int pageSize, int[] expressions, LayoutInflater inflater) {
		this.panel = panel;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.expressions = expressions;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// Counts the ids left after this page's start, stopping at pageSize. Example with 21 per
		// page and 30 ids: page 0 gives 21, page 1 starts at 21 and gives 9, and a page starting
		// past the end gives 0.
		int count = 0;
		int fromInclusive = pageIndex * pageSize;
		while (fromInclusive < expressions.length
				&& count != pageSize) {
			count++;
			fromInclusive++;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same page offset as getView and ExpressionItemClickListener, so the item, the
		// image and the inserted name all refer to one index.
		return expressions[pageIndex * pageSize + position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ExpressionViewHolder viewHolder = null;
		// A new cell is inflated only when no recycled view is offered; otherwise the holder
		// stored in the view's tag supplies the ImageView.
		if (view == null) {
			view = inflater.inflate(R.layout.expression_item, null);
			viewHolder = new ExpressionViewHolder(panel);
			viewHolder.image = (ImageView)view.findViewById(R.id.iv_expre_item);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ExpressionViewHolder)view.getTag();
		}

		int idx = pageIndex * pageSize + position;
		viewHolder.image.setImageResource(expressions[idx]);

		return view;
	}
}
