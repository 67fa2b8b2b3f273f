/*
 * Handles the server reply to an arrival report; when the reply is missing or its code is nonzero,
 * the push id is queued under "push_arrive" for retryPending.
 */
package com.tq.shequ.msg;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * 接收到Push服务器回调
 */
class ArriveCallback implements ResponseCallback {

	private final String pushId;

	ArriveCallback(String pushId) {
		this.pushId = pushId;
	}

	@Override
	public void onResult(BasicResponse resp, String errorMessage) {
		// 失败，写入本地等待重发
		if (resp == null || resp.code != 0) {
			PushRecorder.appendToPref("push_arrive", pushId);
		}
	}

}
