/*
 * Handles the server reply to an open report; a missing reply or nonzero code queues the push id
 * under "push_open" for a later retry.
 */
package com.tq.shequ.msg;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class OpenCallback implements ResponseCallback {

	private final String pushId;

	OpenCallback(String pushId) {
		this.pushId = pushId;
	}

	@Override
	public void onResult(BasicResponse resp, String errorMessage) {
		// 失败，写入本地等待重发
		if (resp == null || resp.code != 0) {
			PushRecorder.appendToPref("push_open", pushId);
		}
	}
}
