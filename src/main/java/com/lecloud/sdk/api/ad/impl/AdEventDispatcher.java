/*
 * Wraps one ad element and forwards playback events for it to the ad event listener registered
 * with AdSDKManagerProxy. Each event becomes a Message whose what is the event code and whose data
 * carries the caller's params plus the element. Nothing is sent when the context is null or no
 * listener is registered.
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.letv.ads.AdSDKManagerProxy;
import com.letv.ads.bean.AdElementMime;

public final class AdEventDispatcher {

    Context context;
    AdElementMime adElement;

    public AdEventDispatcher(Context context, AdElementMime adElement) {
        this.context = context;
        this.adElement = adElement;
    }

    public final void dispatchEvent(int eventCode, Bundle params) {
        if(context == null) {
            return;
        }
        Message message = new Message();
        message.what = eventCode;
        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putAll(params);
        }
        // Put after putAll, so an "adInfo" key in params is overwritten by the element.
        bundle.putParcelable("adInfo", adElement);
        message.setData(bundle);
        if(AdSDKManagerProxy.getInstance(context).getAdEventListener()!=null){
            AdSDKManagerProxy.getInstance(context).getAdEventListener().onADEvent(message);
        }
    }
}
