/*
 * Shows one notice: its title, its formatted date and its HTML body in a WebView, for an id taken
 * from the launching intent. On every resume, refreshNotice shows the held Article if its id
 * matches noticeId. Otherwise it drops the Article and loadNotice fetches it through
 * NoticeInfoCallback, with requesting blocking duplicate sends. onNewIntent swaps in a new id, so
 * the resume that follows loads the new notice. A loaded Article is saved in instance state so
 * recreation can show it without a new request.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.NoticeInfoRequest;
import com.tq.shequ.model.Article;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.utils.NetworkUtils;

public class NoticeInfoActivity extends StatusActivity {

	private TextView titleView;
	private TextView timeView;
	private WebView webView;
	Article notice;
	String noticeId;
	boolean requesting;

	public static void start(Activity from, String id) {
		Intent intent = new Intent(from, NoticeInfoActivity.class);
		intent.putExtra("notice_info_id", id);
		from.startActivity(intent);
	}

	/**
	 * Saved state supplies both the id and any loaded notice. A fresh intent supplies only the id
	 * and clears requesting.
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		Bundle bundle = (intent == null) ? null : intent.getExtras();
		if (savedInstanceState != null) {
			noticeId = savedInstanceState
					.getString("notice_info_id");
			notice = (Article) savedInstanceState.getSerializable("notice_obj");
		} else if (bundle != null
				&& bundle.containsKey("notice_info_id")) {
			noticeId = bundle.getString("notice_info_id");
			requesting = false;
		}
	}

	private void loadNotice(String id) {
		// While a request is in flight, only the loading layout is shown and nothing is sent
		// again.
		if (requesting) {
			showLoadingLayout();
		} else if (NetworkUtils.isNetworkAvailable(this)) {
			NoticeInfoRequest request = new NoticeInfoRequest(id);
			new ApiResponseHandler(request, new NoticeInfoCallback(this, id));
			requesting = true;
			showLoadingLayout();
			ApiClient.send(request);
		} else {
			showToastText(getString(R.string.errcode_network_unavailable));
		}
	}

	private void refreshNotice() {
		// A held notice whose id differs from noticeId is discarded and the new id is fetched.
		if (notice != null && notice.getId().equals(noticeId)) {
			showNotice();
		} else {
			notice = null;
			loadNotice(noticeId);
		}
	}

	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		// 优先使用缓存
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 如果想要它透明背景的，你需要设置它为透明颜色
		webView.setBackgroundColor(Color.parseColor("#00000000"));

		if (webView.getBackground() != null) {
			webView.getBackground().setAlpha(0);
		}
		// 焦点
		webView.requestFocus();
		// 设置内容的滚动条风格
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// 该方法完全控制每一个按键触发事件。
		webView.setOnKeyListener(new NoticeInfoKeyListener(this));
		// 设置滚动条是否覆盖着内容，默认是false
		webView.setVerticalScrollbarOverlay(true);
	}

	final void showNotice() {
		titleView.setText(notice.getTitle());
		timeView.setText(DateFormatUtil.formatDate(notice.getTime()));
		// The body is loaded as UTF-8 HTML with no base URL.
		webView.loadDataWithBaseURL(null, notice.getContent(), "text/html", "UTF-8", null);
		showContentLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		setTitle(R.string.notice_info);
		webView = (WebView) findViewById(R.id.web_view);
		titleView = (TextView) findViewById(R.id.notice_title);
		timeView = (TextView) findViewById(R.id.notice_time);
		restoreState(getIntent(), savedInstanceState);
		setupWebView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Passing null saved state makes the new intent's id win. onResume runs after this, so
		// refreshNotice sees the id change.
		restoreState(intent, null);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("NoticeInfoActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("NoticeInfoActivity");
		PageTracker.onResume(this);
		// 刷新界面
		refreshNotice();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("notice_info_id", noticeId);
		// Only a loaded notice is saved; otherwise restoreState leaves notice null and it is
		// fetched again.
		if (notice != null) {
			outState.putSerializable("notice_obj", notice);
		}
	}

}
