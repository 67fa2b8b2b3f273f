package com.tq.ui.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.tq.ui.IdRes;

/**
 * Pull-to-refresh ScrollView; the layout's child goes into the scroll view.
 */
public class RefreshableScrollView extends RefreshView {

	public RefreshableScrollView(Context context) {
		this(context, null);
	}

	public RefreshableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The scroll view was built from the same attributes and already has the padding.
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(IdRes.refreshable_widget_scrollview);
		scrollView.setVisibility(View.VISIBLE);
		return scrollView;
	}

	@Override
	public ScrollView getRefreshableView() {
		return (ScrollView) super.getRefreshableView();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
