/*
 * Stand-in for the WeChat SDK's PayReq: the signed prepay order an app hands to WeChat to pay. The
 * stand-in IWXAPI has no WeChat to hand it to (sendReq answers false).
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
