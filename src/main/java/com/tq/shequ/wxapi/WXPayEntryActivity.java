package com.tq.shequ.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.msg.PushUtil;

/**
 * WeChat opens this activity (by its fixed name, package.wxapi.WXPayEntryActivity) with the answer
 * to a payment request. The answer goes to the order screen as the local broadcast
 * tianque.intent.action.wcPAY with int extra errCode (0 = paid), and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PushUtil.getMetaString(this, "wechat_app_id"));
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("tianque.intent.action.wcPAY");
		intent.putExtra("errCode", resp.errCode);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(intent);
		finish();
	}
}
