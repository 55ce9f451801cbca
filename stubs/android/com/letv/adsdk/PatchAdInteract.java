/*
 * Stand-in for the ad plugin's PatchAdInteract (Letv_Ads.apk), an outside ad service that is not
 * rebuilt here. PatchAdInteractProxy calls it by reflection; it keeps what it is given.
 */
package com.letv.adsdk;

import android.content.Context;

import com.letv.ads.client.ADClientFunction;

import java.util.HashMap;

public final class PatchAdInteract {
	private static PatchAdInteract instance;

	public ADClientFunction clientFunction;
	public HashMap<String, String> adParameter;

	private PatchAdInteract() {
	}

	public static synchronized PatchAdInteract getInstance(Context context) {
		if (instance == null) {
			instance = new PatchAdInteract();
		}
		return instance;
	}

	public void setADClientFunction(ADClientFunction function) {
		clientFunction = function;
	}

	public void setAdParameter(Context context, HashMap<String, String> params) {
		adParameter = params;
	}
}
