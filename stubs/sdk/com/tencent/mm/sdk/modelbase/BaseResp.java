/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, as IWXAPI.handleIntent hands
 * it to an IWXAPIEventHandler: errCode 0 for success, an error text, and the kind of request
 * answered. The stand-in fills it from intent extras (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
    private final int type;

    public BaseResp(int type, int errCode, String errStr) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getType() {
        return type;
    }
}
