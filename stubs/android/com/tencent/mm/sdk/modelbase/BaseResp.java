/* Stand-in for the WeChat SDK's BaseResp. */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the WeChat SDK's BaseResp carries errCode, errStr and transaction and declares
 * getType.
 */
public abstract class BaseResp {
}
