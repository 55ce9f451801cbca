/*
 * Stand-in for the ad plugin's AdSDKManager (Letv_Ads.apk), an outside ad service that is not
 * rebuilt here. AdSDKManagerProxy calls it by reflection. It keeps what it is told; getAD answers
 * with the ad elements that a run or a test set in `ads` (none by default); the event listener it
 * hands out records the events sent to it in `events`.
 */
package com.letv.adsdk;

import android.content.Context;
import android.os.Message;

import com.letv.ads.bean.AdElementMime;
import com.letv.ads.bean.AdInfo;
import com.letv.ads.client.ADClickListener;
import com.letv.ads.client.ADEventListener;
import com.letv.ads.client.IAdServiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdSDKManager {
	private static AdSDKManager instance;

	/** The ads getAD answers with. */
	public static final List<AdElementMime> ads = Collections.synchronizedList(new ArrayList<AdElementMime>());
	/** The events sent to the listener, in order (copies). */
	public final List<Message> events = Collections.synchronizedList(new ArrayList<Message>());

	public final Context context;
	public HashMap<String, String> phoneInfo;
	public HashMap<String, String> lastRequest;
	public HashMap<String, String> offlineRequest;
	public Map<String, String> adSwitches;
	public Map<String, String> adTips;
	public boolean showAd;
	public boolean vip;
	public boolean showOfflineAd;
	public ADClickListener clickListener;
	public IAdServiceListener serviceListener;
	public final List<String> notifications = new ArrayList<String>();

	private final ADEventListener eventListener = new ADEventListener() {
		@Override
		public void onADEvent(Message message) {
			events.add(Message.obtain(message));
		}
	};

	private AdSDKManager(Context context) {
		this.context = context;
	}

	public static synchronized AdSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdSDKManager(context);
		}
		return instance;
	}

	public void initAd(Context context, HashMap<String, String> phoneInfo) {
		this.phoneInfo = phoneInfo;
	}

	public AdInfo getAD(Context context, HashMap<String, String> params) {
		lastRequest = params;
		AdInfo info = new AdInfo();
		synchronized (ads) {
			info.adLists = new ArrayList<AdElementMime>(ads);
		}
		return info;
	}

	public AdInfo playStartAndGetData(HashMap<String, String> params) {
		return getAD(context, params);
	}

	public boolean isShowAd() {
		return showAd;
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	public void setIsVip(boolean vip) {
		this.vip = vip;
	}

	public void setShowOfflineAd(boolean showOfflineAd) {
		this.showOfflineAd = showOfflineAd;
	}

	public void setADClickListener(ADClickListener listener) {
		clickListener = listener;
	}

	public void downLoadOfflineAdMaterial(Context context, HashMap<String, String> params) {
		offlineRequest = params;
	}

	public void setAdTipsMessage(Map<String, String> switches, Map<String, String> tips) {
		adSwitches = switches;
		adTips = tips;
	}

	public ADEventListener getAdEventListener() {
		return eventListener;
	}

	public void setIAdServiceListener(IAdServiceListener listener) {
		serviceListener = listener;
	}

	public void msgNotification(int type, String state) {
		notifications.add(type + ":" + state);
	}

	public String getClickThroughCombine(AdElementMime element) {
		return element == null ? null : element.getClickThrough();
	}
}
