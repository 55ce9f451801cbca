/* Stand-in for the WeChat SDK's IWXAPI; the project only declares a field of this type. */
package com.tencent.mm.sdk.openapi;

/**
 * Empty here; the WeChat SDK's IWXAPI declares calls such as registerApp, sendReq and
 * handleIntent.
 */
public interface IWXAPI {
}
