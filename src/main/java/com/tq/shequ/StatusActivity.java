/*
 * Activity base that switches a screen among three exclusive states, loading, content and error,
 * by toggling the visibility of three layout views. Each show method makes one view visible and
 * hides the other two, and hideAllLayouts hides all three. setContentView looks up these views, so
 * it must run before any show method, and the layout must contain error_layout, error_text,
 * loading_layout and content_layout.
 */
package com.tq.shequ;

import android.view.View;
import android.widget.TextView;

public class StatusActivity extends BaseTitleActivity {

	private View loadingLayout;
	private View contentLayout;
	private View errorLayout;
	private TextView errorText;
	
	/**
	 * Both error variants set the message first and then switch to the error layout.
	 */
	protected void showErrorResource(int titleRes) {
		errorText.setText(titleRes);
		showErrorLayout();
	}

	protected void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	public void showErrorText(String title) {
		errorText.setText(title);
		showErrorLayout();
	}

	protected void showLoadingLayout() {
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	protected void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	protected void hideAllLayouts() {
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	@Override
	public void setContentView(int layoutRes) {
		super.setContentView(layoutRes);
		errorLayout = findViewById(R.id.error_layout);
		errorText = (TextView)findViewById(R.id.error_text);
		loadingLayout = findViewById(R.id.loading_layout);
		contentLayout = findViewById(R.id.content_layout);
	}
}
