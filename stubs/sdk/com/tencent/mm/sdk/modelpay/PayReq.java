/*
 * Stand-in for the WeChat SDK's PayReq: the signed prepay order an app hands to WeChat to pay. The
 * stand-in IWXAPI answers it as not paid (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
