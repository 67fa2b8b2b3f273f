/*
 * Stand-in for the WeChat SDK's BaseReq: the base of the requests an app sends through
 * IWXAPI.sendReq. Only the pay request (modelpay.PayReq) exists in the stand-in.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
