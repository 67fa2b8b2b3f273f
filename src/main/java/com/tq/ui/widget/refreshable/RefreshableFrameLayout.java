package com.tq.ui.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tq.ui.IdRes;

/**
 * Pull-to-refresh FrameLayout (a page that does not scroll, such as an error page); the layout's
 * children go into the frame, which can always be pulled.
 */
public class RefreshableFrameLayout extends RefreshView {

	public RefreshableFrameLayout(Context context) {
		this(context, null);
	}

	public RefreshableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		FrameLayout frame = new FrameLayout(context);
		frame.setId(IdRes.refreshable_widget_framelayout);
		return frame;
	}

	@Override
	public FrameLayout getRefreshableView() {
		return (FrameLayout) super.getRefreshableView();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return true;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return true;
	}
}
