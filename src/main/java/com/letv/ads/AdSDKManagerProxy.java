/*
 * Forwards advertising calls from the host app to an ad SDK object loaded at runtime from the
 * Letv_Ads.apk plugin. The first getInstance call initializes the plugin jars, loads the plugin's
 * AdSDKManager class by package and class name, and stores the object that class's static
 * getInstance(Context) returns in the shared static realSubject. Every other method then invokes
 * the same-named method on that object through ReflectionUtils, passing the method name and
 * parameter types. getInstance must run before any forwarding call, and each forwarding method
 * does nothing, or returns null or false, while realSubject is null.
 */
package com.letv.ads;

import android.content.Context;

import com.letv.ads.bean.AdElementMime;
import com.letv.ads.bean.AdInfo;
import com.letv.ads.client.ADClickListener;
import com.letv.ads.client.ADEventListener;
import com.letv.ads.client.IAdServiceListener;
import com.letv.ads.utils.LogInfo;
import com.letv.ads.utils.ReflectionUtils;
import com.letv.plugin.pluginloader.loader.JarLoader;
import com.letv.plugin.pluginloader.loader.JarResources;
import com.letv.plugin.pluginloader.util.JarUtil;

import java.util.HashMap;
import java.util.Map;

public class AdSDKManagerProxy {

	private static final String TAG = "AdSDKManagerProxy";

	public static final String P1 = "0";
	public final static String P2 = "00";
	public final static String P3 = "01";

	/**
	 * The plugin-side manager, shared by all callers. It stays null until getInstance loads it,
	 * and every forwarding method checks it first.
	 */
	private static Object realSubject = null;
	/**
	 * Guards the one-time plugin load. It is set before loading starts, so later calls return the
	 * holder instance without loading again, even if the load left realSubject null.
	 */
	private static boolean hasInitJar = false;

	/**
	 * Holder-class idiom: the JVM creates the single instance when the holder is first touched,
	 * which happens inside getInstance.
	 */
	private static class SingletonHolder {
		private static final AdSDKManagerProxy instance = new AdSDKManagerProxy();
	}

	/**
	 * Returns the one proxy. The context is used only on the first call, to load the plugin.
	 */
	public static AdSDKManagerProxy getInstance(Context mContext) {
		LogInfo.log(TAG, " getInstance hasInitJar=" + hasInitJar);
		if (SingletonHolder.instance != null && !hasInitJar) {
			hasInitJar = true;
			LogInfo.log(TAG, "before initJars");
			JarUtil.initJars(mContext, "");
			LogInfo.log(TAG, "after initJars");
			Class realClass = JarLoader.loadClass(mContext, "Letv_Ads.apk",
					"com.letv.adsdk", "AdSDKManager");
			// Calls the plugin class's static getInstance(Context); the null target marks a static
			// call.
			realSubject = ReflectionUtils.callADObjectMethod(null, realClass,
					"getInstance", new Class[] { Context.class }, mContext);
			ClassLoader loader = JarLoader.getJarClassLoader(mContext,
					"Letv_Ads.apk", "com.letv.adsdk");
			JarResources jres = JarResources.getResourceByCl(loader, mContext);
			LogInfo.log(TAG, "getInstance realClass=" + realClass
					+ "  realSubject=" + realSubject + "  jres=" + jres);
		}
		return SingletonHolder.instance;
	}

	/**
	 * 初始化广告。
	 * 
	 * @param mContext
	 * @param phoneInfo
	 */
	public void initAd(Context mContext, HashMap<String, String> phoneInfo) {
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "initAd", new Class[] {
							Context.class, HashMap.class }, mContext, phoneInfo);
		}
	}

	/**
	 * 获取广告数据。
	 * 
	 * @param mContext
	 * @param phoneInfo
	 * @return
	 */
	public synchronized AdInfo getAD(Context mContext,
			HashMap<String, String> phoneInfo) {
		// The method is synchronized on the proxy, so ad requests made through it reach the plugin
		// one at a time. It returns null when the plugin is not loaded.
		if (realSubject != null) {
			return (AdInfo) ReflectionUtils.callADObjectMethod(realSubject,
					realSubject.getClass(), "getAD", new Class[] {
							Context.class, HashMap.class }, mContext, phoneInfo);
		}
		return null;
	}

	/**
	 * 获取是否有广告正在显示。
	 * 
	 * @return
	 */
	public boolean isShowAd() {
		LogInfo.log(TAG, "isShowAd");
		if (realSubject != null) {
			// Passing no parameter types selects the no-argument isShowAd; the returned Boolean is
			// then unboxed.
			return ((Boolean) ReflectionUtils.callADObjectMethod(realSubject,
					realSubject.getClass(), "isShowAd", null)).booleanValue();
		}
		return false;

	}

	/**
	 * 设置是否有广告正在显示
	 * 
	 * @param showAd
	 */
	public void setShowAd(boolean showAd) {
		LogInfo.log(TAG, "setShowAd showAd=" + showAd);
		if (realSubject != null) {
			// boolean.class, not Boolean.class, is given so the lookup matches a primitive-boolean
			// parameter; showAd is autoboxed into the argument array.
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setShowAd", new Class[] { boolean.class },
					showAd);
		}
	}

	/**
	 * 设置是否是vip状态。
	 * 
	 * @param isVip
	 */
	public void setIsVip(boolean isVip) {
		LogInfo.log(TAG, "setIsVip isVip=" + isVip);
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setIsVip",new Class[] { boolean.class }, isVip);
		}
	}

	/**
	 * 设置是否展示离线广告
	 * 
	 * @param useOfflineAd
	 */
	public void setShowOfflineAd(boolean useOfflineAd) {
		LogInfo.log(TAG, "setShowOfflineAd showOfflineAd=" + useOfflineAd);
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setShowOfflineAd",new Class[] { boolean.class }, useOfflineAd);
		}

	}

	/**
	 * 设置广告点击监听。
	 * 
	 * @param adClickListener
	 */
	public void setADClickListener(ADClickListener adClickListener) {
		LogInfo.log(TAG, "setADClickListener adClickListener=" + adClickListener);
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setADClickListener",new Class[] { ADClickListener.class },
					adClickListener);
		}

	}

	/**
	 * 下载离线广告素材。
	 * 
	 * @param mContext
	 * @param phoneInfo
	 */
	public void downLoadOfflineAdMaterial(Context mContext,
			HashMap<String, String> phoneInfo) {
		LogInfo.log(TAG, "getOfflineCachedVideoAd ");
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "downLoadOfflineAdMaterial", new Class[] {
							Context.class, HashMap.class }, mContext, phoneInfo);
		}
	}
    
	/**
	 * 初始化广告提示语
	 * @param aDSwitchPrf 广告提示语开关
	 * @param adTipConfig 广告提示语配置
	 */
	public void setAdTipsMessage(Map<String, String> aDSwitchPrf,Map<String, String> adTipConfig){
		LogInfo.log(TAG, "setAdTipsMessage ");
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setAdTipsMessage",
					new Class[] {Map.class,Map.class }, aDSwitchPrf, adTipConfig);
		}
	}

	/**
	 * Returns the plugin's event listener cast to the host-side ADEventListener type, or null when
	 * the plugin is not loaded.
	 */
	public ADEventListener getAdEventListener(){
		LogInfo.log(TAG, "getAdEventListener ");
		if (realSubject != null) {
			return (ADEventListener) ReflectionUtils.callADObjectMethod(
					realSubject, realSubject.getClass(), "getAdEventListener",
					null);
		}
		return null;
		
	}

	public void setIAdServiceListener(IAdServiceListener iAdServiceListener){
		LogInfo.log(TAG, "setIAdServiceListener ");
		if (realSubject != null) {
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "setIAdServiceListener", new Class[] {
							IAdServiceListener.class }, iAdServiceListener);
		}
	}
	
    /**
     * Synchronized on the same proxy as getAD, so it never runs concurrently with getAD; it
     * returns null without a plugin.
     */
    public synchronized AdInfo playStartAndGetData(HashMap<String, String> params){
       if (realSubject != null) {
			return (AdInfo) ReflectionUtils.callADObjectMethod(
					realSubject, realSubject.getClass(), "playStartAndGetData",
					new Class[] { HashMap.class }, params);
		}
		return null;
    }
	
	public void msgNotification(int type, String state){
		LogInfo.log(TAG, "msgNotification type:"+type+",value:"+state);
		if (realSubject != null) {
			// int.class matches a primitive int parameter in the plugin method; type is autoboxed
			// for the reflective call.
			ReflectionUtils.callADVoidMethod(realSubject,
					realSubject.getClass(), "msgNotification", new Class[] {
							int.class, String.class }, type, state);
		}
	}

	/**
	 * Returns the String that the plugin's getClickThroughCombine produces for the element, or
	 * null when the plugin is not loaded.
	 */
	public String getClickThroughCombine(AdElementMime floatBall) {
		if (realSubject != null) {
			return (String) ReflectionUtils.callADObjectMethod(realSubject,
					realSubject.getClass(), "getClickThroughCombine",
					new Class[] { AdElementMime.class }, floatBall);
		}
		return null;
	}
	
}
