/*
 * Lazily creates one PatchAdInteractProxy. On that first call it also loads the PatchAdInteract
 * class from the Letv_Ads.apk plugin and keeps the object its static getInstance(Context) returns.
 * The two setters forward to that object by reflection and do nothing while it is null.
 */
package com.letv.ads;

import android.content.Context;

import com.letv.ads.client.ADClientFunction;
import com.letv.ads.utils.ReflectionUtils;
import com.letv.plugin.pluginloader.loader.JarLoader;

import java.util.HashMap;

public class PatchAdInteractProxy {

	private static final String TAG = "PatchAdInteractProxy";

	private static PatchAdInteractProxy instance;

	private static Object realSubject = null;

	/**
	 * Synchronized so only one caller creates the instance. If loadClass returns null, realSubject
	 * stays null, and because instance is already set, no later call tries again.
	 */
	public static synchronized PatchAdInteractProxy getInstance(Context mContext) {
		if (instance == null) {
			instance = new PatchAdInteractProxy();
			Class realClass = JarLoader.loadClass(mContext, "Letv_Ads.apk",
					"com.letv.adsdk", "PatchAdInteract");
			if (realClass != null)
				realSubject = ReflectionUtils.callADObjectMethod(null,
						realClass, "getInstance", new Class[] { Context.class }, mContext);
		}
		return instance;
	}

	/**
	 * 设置广告客户端类的功能
	 * 
	 * @param function
	 */
	public void setADClientFunction(ADClientFunction function) {
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setADClientFunction", new Class[] {
							ADClientFunction.class }, function);
		}
	}

	/**
	 * 设置广告参数
	 * 
	 * @param mContext
	 * @param phoneInfo
	 */
	public void setAdParameter(Context mContext, HashMap<String, String> phoneInfo) {
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setAdParameter", new Class[] {
							Context.class, HashMap.class }, mContext, phoneInfo);
		}
	}
}
