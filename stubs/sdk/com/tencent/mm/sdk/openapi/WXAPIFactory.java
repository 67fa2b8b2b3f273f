/*
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat app, so the IWXAPI it makes:
 * - registerApp answers true;
 * - sendReq of a PayReq plays a WeChat where the payment is not made: like WeChat, it answers by
 *   starting the app's own <package>.wxapi.WXPayEntryActivity, here always with errCode -2 (user
 *   cancelled, nothing paid), and returns true; any other request sends nothing and answers false.
 *   So a payment never succeeds by itself;
 * - handleIntent passes an answer carried by the intent to the handler's onResp, for playing WeChat
 *   in a test: int extra "wxapi_resp_errcode" (required; 0 = success), int extra "wxapi_resp_type"
 *   (default 0), String extra "wxapi_resp_errstr". It answers false (and calls nothing) for an
 *   intent without the error code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String EXTRA_RESP_ERRCODE = "wxapi_resp_errcode";
    public static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
    public static final String EXTRA_RESP_ERRSTR = "wxapi_resp_errstr";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || context == null) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_RESP_TYPE, 5); // the SDK's COMMAND_PAY_BY_WX
            answer.putExtra(EXTRA_RESP_ERRCODE, -2); // ERR_USER_CANCEL
            answer.putExtra(EXTRA_RESP_ERRSTR, "用户取消");
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
                return false;
            }
            handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
                    intent.getIntExtra(EXTRA_RESP_ERRCODE, -1), intent.getStringExtra(EXTRA_RESP_ERRSTR)));
            return true;
        }
    }
}
