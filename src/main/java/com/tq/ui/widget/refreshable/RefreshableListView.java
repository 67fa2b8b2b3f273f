package com.tq.ui.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list is reached through getRefreshableView(); the widget keeps
 * its own scroll listener on it (for the last-item callback) and forwards the scroll events to
 * the one set with setOnScrollListener.
 */
public class RefreshableListView extends RefreshView {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	private AbsListView.OnScrollListener onScrollListener;
	private boolean lastItemVisible;
	private int lastItemCount;
	private View emptyView;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list was built from the same attributes and already has the padding.
		setPadding(0, 0, 0, 0);
		getRefreshableView().setOnScrollListener(new ScrollTracker());
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's android: attributes (divider, selector, cache colour...) apply to the list.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		return listView;
	}

	@Override
	public ListView getRefreshableView() {
		return (ListView) super.getRefreshableView();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * Shows the view in place of the list while the list's adapter is empty, as
	 * ListView.setEmptyView does; the view is put inside this widget. null removes it.
	 */
	public void setEmptyView(View newEmptyView) {
		FrameLayout frame = getContentFrame();
		if (emptyView != null && emptyView != newEmptyView) {
			frame.removeView(emptyView);
		}
		if (newEmptyView != null && newEmptyView.getParent() != frame) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			frame.addView(newEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		emptyView = newEmptyView;
		getRefreshableView().setEmptyView(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (list.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (list.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = adapter.getCount() - 1;
		if (list.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View last = list.getChildAt(lastPosition - list.getFirstVisiblePosition());
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private final class ScrollTracker implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row comes into view, and again when rows were added while it
			// stays in view (a short list that grew by a page).
			// Header and footer views (e.g. a "loading more" footer) are no rows.
			ListView list = (ListView) view;
			int rows = totalItemCount - list.getHeaderViewsCount() - list.getFooterViewsCount();
			boolean visible = rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			boolean fire = visible && (!lastItemVisible || totalItemCount != lastItemCount);
			lastItemVisible = visible;
			lastItemCount = totalItemCount;
			if (fire && onLastItemVisibleListener != null) {
				onLastItemVisibleListener.onLastItemVisible();
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
