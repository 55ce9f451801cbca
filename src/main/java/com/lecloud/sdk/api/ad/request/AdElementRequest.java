/*
 * Fetches ad information on a background task. doInBackground reads the ids and lengths from the
 * ILeTvAdContext given to setAdContext. It adds fixed zone and info types, a device id from
 * DeviceIdentifier, and a request format mapped from the context's request type. It then calls
 * AdSDKManagerProxy.getAD and returns the AdInfo as the task result. setAdContext must be called
 * before execution, since doInBackground dereferences adContext without a check; the two describe
 * helpers only format text for debug logs.
 */
package com.lecloud.sdk.api.ad.request;

import com.lecloud.sdk.api.ad.ILeTvAdContext;
import com.lecloud.sdk.api.ad.device.DeviceIdentifier;
import com.lecloud.sdk.http.logutils.LeLog;
import com.letv.ads.AdSDKManagerProxy;
import com.letv.ads.bean.AdElementMime;
import com.letv.ads.bean.AdInfo;
import com.letv.ads.client.IAdServiceListener;

import java.util.HashMap;

/**
 * 广告请求
 */
public final class AdElementRequest extends AdBaseRequest {

	private final String logTag = "LeTvAdElementRequest";

	private IAdServiceListener adServiceListener;
	private ILeTvAdContext adContext;

	/**
	 * 描述adInfo
	 *
	 */
	private static String describeAdInfo(AdInfo adInfo) {
		// Returns "null" when the info or its list is missing; otherwise it returns text such as
		// "ac=...;adListSize=2;urls=u1; u2; ".
		if (adInfo != null && adInfo.adLists != null) {
			StringBuilder sb = new StringBuilder("");
			sb.append("ac=").append(adInfo.ac).append(";adListSize=").append(adInfo.adLists.size());
			sb.append(";urls=");
			for (AdElementMime mime : adInfo.adLists) {
				sb.append(mime.mediaFileUrl).append("; ");
			}
			return sb.toString();
		}
		return "null";
	}

	/**
	 * Entries appear in HashMap iteration order, not in the order they were put.
	 */
	private static String describeRequestParams(HashMap<String, String> adParam) {
		if (adParam != null) {
			StringBuilder sb = new StringBuilder("广告请求参数:");
			for (String key : adParam.keySet()) {
				sb.append(key).append("=").append(adParam.get(key)).append(" ");
			}
			return sb.toString();
		}
		return "上传参数为空";
	}


	/**
	 * 设置广告上下文
	 *
	 */
	public final void setAdContext(ILeTvAdContext adContext) {
		this.adContext = adContext;
	}

	/**
	 * 设置广告监听者
	 *
	 */
	public final void setAdServiceListener(IAdServiceListener adServiceListener) {
		// A null argument is ignored, so a listener once set cannot be cleared through this
		// method.
		if (adServiceListener != null) {
			this.adServiceListener = adServiceListener;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		HashMap<String, String> adParam = new HashMap<String, String>();
		adParam.put("adZoneType", "5");
		adParam.put("adInfoType", "1");
		adParam.put("arkId", adContext.getArkId());
		adParam.put("ext", adContext.getExt());
		adParam.put("sid", adContext.getSid());
		// 获取手机唯一标示
		String uuid = DeviceIdentifier.getUniqueDeviceId(adContext.getContext());
		// Spaces become underscores; a null or empty id, as when no context has produced a cached
		// id, is sent as "-".
		if (uuid != null && uuid.length() > 0) {
			uuid = uuid.replace(" ", "_");
		} else {
			uuid = "-";
		}
		adParam.put("uuid", uuid);
		adParam.put("vlen", adContext.getVlen());
		adParam.put("vid", adContext.getVid());
		int adReqType = adContext.getAdReqType();
		int adReqFormat = 0;
		// Request types 1 to 4 map to formats 0 to 3; for example, type 3 sends "2". Any other
		// value keeps format 0, the same as type 1.
		switch (adReqType) {
		case 1:
			adReqFormat = 0;
			break;
		case 2:
			adReqFormat = 1;
			break;
		case 3:
			adReqFormat = 2;
			break;
		case 4:
			adReqFormat = 3;
			break;
		default:
			break;
		}
		adParam.put("adReqType", adReqFormat+"");

		// The listener is registered on the proxy before getAD so it is in place for this request;
		// with no listener set, the proxy keeps whatever it already held.
		if (adServiceListener != null) {
			AdSDKManagerProxy.getInstance(adContext.getContext()).setIAdServiceListener(adServiceListener);
		}

		// 进行广告请求
		LeLog.dPrint(logTag, "广告请求开始 " + describeRequestParams(adParam));
		// getAD returns the AdInfo directly on this background thread; that value, possibly null,
		// becomes the task result.
		AdInfo adInfo = AdSDKManagerProxy.getInstance(adContext.getContext()).getAD(mContext, adParam);
		LeLog.dPrint(logTag, "广告请求结果 " + describeAdInfo(adInfo));
		return adInfo;
	}
}
