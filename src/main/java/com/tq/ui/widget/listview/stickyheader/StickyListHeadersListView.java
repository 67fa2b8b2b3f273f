/*
 * Wraps a StickyHeaderAdapter in HeaderRowAdapter, so each list row is a HeaderRow holding the
 * group header, visible only on a group's first row, above the item. After the children are drawn,
 * dispatchDraw paints one more header view over the top of the list. That pinned view comes from
 * the adapter for the first visible adapter position and is reused until that position or its
 * header id changes. A data change also forces a rebuild, which the observer signals by clearing
 * pinnedPosition. A scroll listener set by the caller is kept aside and fed by a forwarding
 * listener installed on the superclass.
 */
package com.tq.ui.widget.listview.stickyheader;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tq.ui.StyleableRes;

/**
 * ListView for a StickyHeaderAdapter. Each group's first row is shown with the group's header
 * above it, and the header of the group at the top of the list is drawn pinned over the list,
 * pushed up by the next group's header as that one arrives. Row positions are the adapter's.
 */
public class StickyListHeadersListView extends ListView {

	private StickyHeaderAdapter stickyAdapter;
	private AbsListView.OnScrollListener onScrollListener;
	/**
	 * This comes from the hasStickyHeaders attribute; false turns off only the pinned overlay, not
	 * the headers inside rows.
	 */
	private boolean hasStickyHeaders = true;

	private View pinnedHeader;
	/**
	 * Together with pinnedPosition, this records what pinnedHeader was last built for; -1 never
	 * matches a real position, so dispatchDraw rebuilds the header.
	 */
	private long pinnedHeaderId = -1;
	private int pinnedPosition = -1;

	/**
	 * After any change or invalidation the top position may hold another header, so the pinned one
	 * is rebound on the next draw.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			pinnedPosition = -1;
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.StickyListHeadersListView, defStyle, 0);
		hasStickyHeaders = a.getBoolean(StyleableRes.StickyListHeadersListView_hasStickyHeaders, true);
		a.recycle();
		// This forwarder stays the list's own listener, because the override of
		// setOnScrollListener below only swaps the delegate.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old sticky adapter to the new one, and the pinned header is
		// dropped so a view from the old adapter is not reused.
		if (stickyAdapter != null) {
			stickyAdapter.unregisterDataSetObserver(observer);
		}
		pinnedHeader = null;
		pinnedPosition = -1;
		if (adapter instanceof StickyHeaderAdapter) {
			stickyAdapter = (StickyHeaderAdapter) adapter;
			stickyAdapter.registerDataSetObserver(observer);
			// The list sees only the wrapper; positions stay the adapter's because the wrapper
			// forwards count, items, ids and view types unchanged.
			super.setAdapter(new HeaderRowAdapter(stickyAdapter));
		} else {
			stickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	/** True when the row at the position starts a new group. */
	boolean startsGroup(int position) {
		// This compares the header ids of neighbouring rows; e.g. ids 3, 3, 4 start groups at
		// positions 0 and 2. It needs stickyAdapter to be set.
		return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!hasStickyHeaders || stickyAdapter == null || getChildCount() == 0) {
			return;
		}
		// getFirstVisiblePosition counts the ListView's own header views, so they are subtracted;
		// while one of them is at the top, the position is negative and nothing is pinned.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= stickyAdapter.getCount()) {
			return;
		}
		long headerId = stickyAdapter.getHeaderId(position);
		if (pinnedHeader == null || position != pinnedPosition || headerId != pinnedHeaderId) {
			pinnedHeader = stickyAdapter.getHeaderView(position, pinnedHeader, this);
			pinnedPosition = position;
			pinnedHeaderId = headerId;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
			// A positive fixed height in the header's layout params is honoured; otherwise the
			// header is measured at its natural height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			// The header is laid out at 0,0 because it is drawn through a canvas translation and
			// is never added as a child.
			pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
		}
		int headerHeight = pinnedHeader.getHeight();
		int top = getPaddingTop();
		// The next group's header pushes the pinned one up as it reaches it.
		if (position + 1 < stickyAdapter.getCount() && getChildCount() > 1 && startsGroup(position + 1)) {
			// Child 1 is the row below the top one. For example, with padding 0, header height 40
			// and that row's top at 30, the header is drawn at -10.
			top = Math.min(top, getChildAt(1).getTop() - headerHeight);
		}
		canvas.save();
		// The clip keeps a pushed-up header out of the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), top);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Row of the wrapped list: the group header (only on a group's first row) above the item.
	 */
	static final class HeaderRow extends LinearLayout {
		/**
		 * These are the views now held, so set can skip removing and re-adding the same ones.
		 */
		View header;
		View item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/**
		 * The header goes at index 0 and the item after it. Each new view is first taken from any
		 * other parent, since a view may have only one. The header is made visible here because
		 * getView hides it on non-first rows.
		 */
		void set(View newHeader, View newItem) {
			if (header != newHeader) {
				if (header != null) {
					removeView(header);
				}
				if (newHeader != null) {
					detach(newHeader);
					addView(newHeader, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							rowHeight(newHeader)));
				}
			}
			if (item != newItem) {
				if (item != null) {
					removeView(item);
				}
				detach(newItem);
				addView(newItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight(newItem)));
			}
			if (newHeader != null) {
				newHeader.setVisibility(View.VISIBLE);
			}
			header = newHeader;
			item = newItem;
		}

		private static int rowHeight(View view) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// A positive height is kept; anything else, such as MATCH_PARENT (-1), becomes
			// WRAP_CONTENT.
			return lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT;
		}

		private static void detach(View view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

	/**
	 * Wraps the sticky adapter: same positions, ids and view types, rows wrapped in HeaderRow.
	 * A row keeps its header view while it is not a group's first row (hidden), for reuse.
	 */
	final class HeaderRowAdapter implements ListAdapter {
		final StickyHeaderAdapter adapter;

		HeaderRowAdapter(StickyHeaderAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's own item and header are passed back as convertView so the sticky adapter
			// can rebind them.
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			View item = adapter.getView(position, row.item, parent);
			View header = row.header;
			if (startsGroup(position)) {
				header = adapter.getHeaderView(position, header, row);
				row.set(header, item);
			} else {
				row.set(header, item);
				if (header != null) {
					header.setVisibility(View.GONE);
				}
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// With the sticky adapter's view types, ListView recycles a HeaderRow only into rows
			// whose items share that type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
