/*
 * Fetches the ad list for a video, has the ad server merge the ad streams into one playable URL,
 * then maps the merged stream's play time back onto single ads for event reporting. init checks
 * the bundled ad assets and starts the ad SDK in the background. getAdData requests ad elements,
 * combineAds posts them for merging, and the outcome reaches the AdListener as event 7000, 7001 or
 * 7003. During playback the player calls adTime with the merged position, which picks the current
 * ad from cumulative durations and swaps the AdEventDispatcher that the other play callbacks use.
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.ad.ILeTvAd;
import com.lecloud.sdk.api.ad.ILeTvAdContext;
import com.lecloud.sdk.api.ad.device.DeviceIdentifier;
import com.lecloud.sdk.api.ad.device.DeviceInfoUtil;
import com.lecloud.sdk.api.ad.entity.AdCombineInfo;
import com.lecloud.sdk.api.ad.request.AdCombineRequest;
import com.lecloud.sdk.api.ad.request.AdElementRequest;
import com.lecloud.sdk.http.request.HttpRequest;
import com.letv.ads.AdSDKManagerProxy;
import com.letv.ads.bean.AdElementMime;
import com.letv.ads.bean.AdInfo;
import com.letv.ads.client.IAdServiceListener;
import com.letv.plugin.pluginloader.util.JarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class LeTvAdController extends BaseAd implements ILeTvAd {

    private final String tag = "LeTvAd";

    /**
     * Sum of the durations of the ads the combine step kept; getAdData resets it and the combine
     * result handler adds to it.
     */
    private int adDuration = 0;// 广告时长
    /**
     * Holds only the elements the combine step kept, in merged-stream order; it stays null until a
     * combine succeeds, and until then adTime and clickAd do nothing.
     */
    private ArrayList<AdElementMime> adElements;// 广告列表

    /**
     * Starts at -1 so the first adTime call always differs from findAdIndex and starts the first
     * ad; it can equal adElements.size() once play time passes all ads.
     */
    private int currentAdIndex = -1;// 当前播放广告的下标

    /**
     * Taken from the "mark" entry of the getAdData bundle and sent with the combine request.
     */
    private String mark;

    private ArrayList<String> clickThroughUrls;// 点击跳转的地址
    /**
     * Bound to the ad now playing; it stays null until adTime first picks an ad, so the play
     * callbacks send nothing before that.
     */
    private AdEventDispatcher adEvent;
    private ILeTvAdContext leTvAdContext;

    /**
     * Called with the non-empty list from getAdData; the reply's ahs lists one duration per
     * element by position, and elements whose merged duration is not positive are dropped.
     */
    public final void combineAds(final ArrayList<AdElementMime> elements) {
        final AdCombineRequest combineRequest = new AdCombineRequest();
        combineRequest.setMark(mark);
        final StringBuilder builder = new StringBuilder();
        int count = elements.size();
        // Each media URL gets the HLS query suffix and entries are joined by |, so URLs a and b
        // give a&m3v=1&tss=ios|b&m3v=1&tss=ios.
        for (int i = 0; i < count; i++) {
            builder.append(elements.get(i).mediaFileUrl).append("&m3v=1&tss=ios");
            if (i < elements.size() - 1) {
                builder.append("|");
            }
        }
        combineRequest.setAdHlsUrl(builder.toString());
        combineRequest.clearAdTimeLength();
        combineRequest.setVideoUrl(leTvAdContext.getVideoUrl());
        combineRequest.setRequestMethod(HttpRequest.METHOD_POST);
        combineRequest.setOnResultListener(new HttpRequest.OnResultListener() {
            @Override
            public void OnRequestResult(HttpRequest request, Object result) {
                // A null result means the combine request failed, which is reported as no ad under
                // event 7003.
                if (result == null) {
                    showNoAdError(7003);
                    return;
                }
                AdCombineInfo combine = (AdCombineInfo) result;
                String ahs = combine.ahs;
                if (!TextUtils.isEmpty(ahs)) {
                    String[] combinedDurations = ahs.split(",");
                    // Replaced rather than appended, so a new combine drops the ads and click URLs
                    // of any earlier one.
                    adElements = new ArrayList<AdElementMime>();
                    clickThroughUrls = new ArrayList<>();
                    int adCount = 0;
                    for (int i = 0; i < combinedDurations.length; i++) {
                        // Position i in ahs matches position i in elements: with ahs "15,0,30" the
                        // first and third elements are kept, and their own durations, not the ahs
                        // values, are added to adDuration.
                        if (combinedDurations[i] != null && Integer.valueOf(combinedDurations[i]).intValue() > 0) {
                            adElements.add(elements.get(i));
                            clickThroughUrls.add(elements.get(i).getClickThrough());
                            ++adCount;
                            adDuration += elements.get(i).duration;
                        } else {
                            String failMsg = "Ad Combine failed" + elements.get(i).getShortPath();
                        }
                    }
                    // Success carries status 80000, the kept elements with their total duration,
                    // and the merged stream URL muri for the player.
                    if (adCount > 0) {
                        Bundle adInfo = new Bundle();
                        adInfo.putInt("status_code", 80000);
                        adInfo.putString("error_msg", "");
                        adInfo.putInt("adDuration", adDuration);
                        adInfo.putSerializable("adElements", adElements);
                        adInfo.putString("adUrl", combine.muri);
                        adListener.onAdEvent(7003, adInfo);
                    } else {
                        showNoAdError(7003);
                    }
                } else {
                    showNoAdError(7003);
                }
            }
        });
        combineRequest.executeOnPoolExecutor();
    }

    @Override
    public final void getAdData(Bundle bundle) {
        // Reset here because combineAds only adds to it.
        adDuration = 0;
        // With no ILeTvAdContext nothing can be requested, so event 7001 is reported at once.
        // adListener must be set before this call, since every outcome goes to it directly.
        if (leTvAdContext == null) {
            showNoAdError(7001);
            return;
        }
        if (bundle != null) {
            mark = bundle.getString("mark");
        }
        final AdElementRequest request = new AdElementRequest();
        request.setAdContext(leTvAdContext);
        // Errors raised by the ad service pass their own event code through to the listener.
        request.setAdServiceListener(new IAdServiceListener() {
            @Override
            public void onAdServiceError(int eventCode) {
                showNoAdError(eventCode);
            }
        });
        request.setOnResultListener(new HttpRequest.OnResultListener() {
            @Override
            public void OnRequestResult(HttpRequest request, Object object) {
                if (object == null || !(object instanceof AdInfo)) {
                    showNoAdError(7000);
                } else {
                    AdInfo adInfo = (AdInfo) object;
                    // This local list shadows the field; the field is filled only after combineAds
                    // succeeds.
                    ArrayList<AdElementMime> adElements = adInfo.adLists;
                    if (adElements.size() > 0) {
                        combineAds(adElements);
                    } else {
                        showNoAdError(7000);
                    }
                }
            }
        });
        request.executeOnPoolExecutor();
    }

    public LeTvAdController(ILeTvAdContext context) {
        super(context);
        leTvAdContext = context;
    }

    /**
     * Every failure path shares status 80001 and the message NO AD EXISTS, so only the event code
     * tells the stage apart.
     */
    private void showNoAdError(int event) {
        Bundle extarData = new Bundle();
        extarData.putInt("status_code", 80001);
        extarData.putString("error_msg", "NO AD EXISTS");
        adListener.onAdEvent(event, extarData);
    }

    /**
     * Each play callback sends one fixed code through the current dispatcher: 201 start, 202
     * pause, 203 resume, 204 complete, 213 load error.
     */
    @Override
    public final void onAdPlayComplete() {
        if (adEvent != null) adEvent.dispatchEvent(204, null);
    }

    @Override
    public final void onAdPlayStart() {
        if (adEvent != null) {
            adEvent.dispatchEvent(201, null);
        }
    }

    @Override
    public final void onAdPaused() {
        if (adEvent != null) adEvent.dispatchEvent(202, null);
    }

    @Override
    public final void onAdResumed() {
        if (adEvent != null) adEvent.dispatchEvent(203, null);
    }

    @Override
    public final void onAdLoadError() {
        if (adEvent != null) adEvent.dispatchEvent(213, null);
    }

    @Override
    public final void clickAd() {
        // Sends click code 102 only while the index lies inside the list, that is, not once play
        // time has passed the last ad.
        if (adElements != null && currentAdIndex < adElements.size()) {
            leTvAdContext.getContext();
            if (adEvent != null) {
                adEvent.dispatchEvent(102, null);
            }
        }
    }

    /**
     * Returns the first ad whose cumulative end time is at or after playTime. With durations 15
     * and 30, 10 gives 0, 15 gives 0 (a boundary belongs to the earlier ad), 20 gives 1, and 50
     * gives 2, one past the end. Returns 0 when no ads are loaded.
     */
    private int findAdIndex(int playTime) {
        if (adElements != null) {
            int totalSize = 0;
            for (int i = 0; i < adElements.size(); i++) {
                totalSize += adElements.get(i).duration;
                if (playTime <= totalSize) {
                    return i;
                }
            }
            return adElements.size();
        } else {
            return 0;
        }
    }

    @Override
    public final void onAdPlayProgress(int position) {
        if (adEvent != null) {
            String msg = new StringBuilder(String.valueOf(position)).toString();
            Bundle params = new Bundle();
            // The position is per ad, because adTime subtracts the earlier ads' durations before
            // calling this.
            params.putInt("key_ad_current_play_progress", position);
            adEvent.dispatchEvent(217, params);
        }
    }

    @Override
    public final void adTime(int playtime) {
        if (adElements != null) {
            // Only when the ad changes: the previous ad is completed, then a dispatcher for the
            // new ad is created and started.
            if (currentAdIndex != findAdIndex(playtime)) {
                currentAdIndex = findAdIndex(playtime);
                if (null != adEvent) {
                    // When the new index lies strictly between the first and last ad, completion
                    // goes through a dispatcher for the preceding element; otherwise it goes
                    // through the dispatcher already held. On the first call adEvent is null, so
                    // no completion is sent.
                    if (currentAdIndex > 0
                            && currentAdIndex < adElements.size() - 1) {
                        adEvent = new AdEventDispatcher(leTvAdContext.getContext(), adElements.get(currentAdIndex - 1));
                    }
                    onAdPlayComplete();
                }
                // Past the end no ad starts; the old dispatcher is kept.
                if (currentAdIndex < adElements.size()) {
                    adEvent = new AdEventDispatcher(leTvAdContext.getContext(), adElements.get(currentAdIndex));
                    onAdPlayStart();
                }
            }
            // A position of 0 sends no progress.
            if (playtime > 0) {
                int index = currentAdIndex;
                // The offset is the sum of durations before the current ad: with durations 15 and
                // 30 and play time 20, index 1 gives offset 15 and progress 5.
                if (adElements != null && adElements.size() > 0 && index > 0) {
                    int offset = 0;
                    for (int i = 0; i < index; i++) {
                        offset += adElements.get(i).duration;
                    }
                    playtime = playtime - offset;
                }
                onAdPlayProgress(playtime);
            }
        }
    }

    @Override
    public final void init(Context context, final Bundle bundle)
                throws Exception {
        // The asset root must hold arkapsconf.json, sdkconfig.xml and an ad_jars folder that
        // contains ad_jarsconfig.xml and Letv_Ads.apk.
        AssetManager am = context.getAssets();
        String[] adSdkPaths = am.list("");

        boolean letvAdsFound = false;
        // The labelled break leaves all nested loops once the last file matches; the nesting only
        // checks that each name is present, not the order of the names.
        subcheck:
        for (int i = 0; i < adSdkPaths.length; i++) {
            if (adSdkPaths[i].equals("arkapsconf.json")) {
                for (int j = 0; j < adSdkPaths.length; j++) {
                    if (adSdkPaths[j].equals("sdkconfig.xml")) {
                        for (int k = 0; k < adSdkPaths.length; k++) {
                            if (adSdkPaths[k].equals("ad_jars")) {
                                String[] strjars = am.list(adSdkPaths[k]);
                                for (int l = 0; l < strjars.length; l++) {
                                    if (strjars[l].equals("ad_jarsconfig.xml")) {
                                        for (int m = 0; m < strjars.length; m++) {
                                            if (strjars[m].equals("Letv_Ads.apk")) {
                                                adApkFound = true;
                                                letvAdsFound = true;
                                                break subcheck;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }


        // A failed check does not reset the static adApkFound.
        if (!letvAdsFound) {
            throw new Exception("Some Assets Files are missed, please check demo app");
        }

        // SDK loading and the device lookups run off the calling thread; any failure there is only
        // printed, so the caller never learns the ad SDK did not start.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object... params) {
                try {
                    // Loads the ad plugin jars before the proxy is used.
                    JarUtil.initJars(context);
                    // The bundle must not be null, or this throws, the error is printed and
                    // initialisation is skipped.
                    String version_name = bundle.getString("version_name");
                    // Parameters for initAd: fixed p1, p2, p3, pcode and flags, the app version,
                    // and device identifiers (device hash, MAC, IMEI, IMSI).
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("cuid", DeviceIdentifier.buildDeviceHash(context));
                    map.put("p1", "3");
                    map.put("p2", "32");
                    map.put("p3", "322");
                    map.put("pv", version_name);//pv=[apk versionName]
                    map.put("pcode",
                                "010510000");
                    map.put("isTest", "0");
                    map.put("isDebug", "1");
                    map.put("mac",
                                DeviceInfoUtil.getMacAddress(context));
                    map.put("wmac",
                                DeviceInfoUtil.getMacAddress(context));
                    map.put("im", DeviceInfoUtil.getImei(context));
                    map.put("imsi", DeviceInfoUtil.getImsi(context));
                    // The SDK is initialised first, then told to show ads and to treat the user as
                    // non-VIP.
                    AdSDKManagerProxy.getInstance(context).initAd(context, map);
                    AdSDKManagerProxy.getInstance(context).setShowAd(true);
                    AdSDKManagerProxy.getInstance(context).setIsVip(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(new String[0]);
    }

}
