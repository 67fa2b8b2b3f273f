/*
 * Applies a violation-list response to MyReportActivity. Results that arrive after the screen
 * starts closing or the session changes are dropped. On success, a fresh load clears reports and
 * stamps lastUpdated while a load-more appends; reportState follows the page-size rule, and the
 * list is saved to the session's report data before the adapter refreshes. A failure shows the
 * error text.
 */
package com.tq.shequ.activity;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.ViolationListResponse;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class MyReportCallback implements ResponseCallback {
	final MyReportActivity report;
	private final String sid;
	private final boolean loadMore;
	
	MyReportCallback(MyReportActivity activity, String sid, boolean loadMore) {
		this.report = activity;
		this.sid = sid;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse basicResponse, String errorText) {
		// Unlike the forum callbacks, a dropped result still clears loading before returning.
		if (report.isFinishing() || !UserSession.isCurrentSid(sid)) {
			report.loading = false;
			return;
		}
		if (basicResponse != null && basicResponse.code == 0) {
			ViolationListResponse response = (ViolationListResponse) basicResponse;
			if (report.reports == null) {
				report.reports = new ArrayList();
			}
			// Merge data.
			if (!loadMore) {
				report.reports.clear();
				report.lastUpdated = System.currentTimeMillis();
			}
			report.reports.addAll(response.violations);
			// A full page of 10 means more may follow (3), otherwise there is no more (1).
			if (!CollectionUtil.isEmpty(response.violations) && response.violations.size() >= 10) {
				report.reportState = 3;
			} else {
				report.reportState = 1;
			}
			UserSession.getMyReportData().save(report.reports, report.lastUpdated, report.reportState);
			// Update listview.
			report.reportAdapter.notifyDataSetChanged();
		} else {
			report.showToastText(errorText);
		}
		
		// Reached on success and failure alike: loading is cleared, then the refresh, the empty
		// view and the time label are updated.
		report.loading = false;
		report.finishRefresh();
		report.updateEmptyView();
		report.updateLastUpdated();
	}
}
