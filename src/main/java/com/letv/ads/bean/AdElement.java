/*
 * Holds a parsed ad's fields together with the integer code tables that describe ads, and converts
 * values from the old string-based protocol into those codes. Each converter accepts either a
 * numeric string, returned as its parsed value, or a legacy name. Location and animation names map
 * to their index in the matching name array, while ad templates are resolved by checking the
 * template first, then dspType, then genericType.
 */
package com.letv.ads.bean;

import android.text.TextUtils;

public class AdElement {
	/**
	 * An enum whose value() exposes the integer code, 0 or 1.
	 */
	public enum AdGenericType {
		GENERIC_DEFAULT(0), GENERIC_INTERACTIVE_CREATIVE(1);

		private int _value;

		private AdGenericType(int value) {
			_value = value;
		}

		public int value() {
			return _value;
		}
	}

	/**
	 * Interface fields are implicitly public static final, so these groups act as plain int
	 * constants; nothing ties a value to its group.
	 */
	public interface AdContentType {
		int DEFAULT = 0; // 默认
		int PRODUCT = 1; // 产品广告
		int GAME_DOWNLOAD = 2;// 游戏下载广告
		int GAME_COMMON = 3; // 游戏普通广告
		int NORMAL_DOWNLOAD = 4; // 普通下载广告
		int NORMAL_COMMON = 5;// 普通广告
		int VOD_INFO = 6;// 点播信息
		int LIVE_INFO = 7;// 直播信息
	}

	public interface AdCommonType {
		int COMMON_DEFAULT = -1; // 默认不处理展示
		int COMMON_SPLASH = 0; // 闪屏
		int COMMON_FORCEFOCUS = 1; // 强制到焦
		int COMMON_BANNER = 2; // 顶部bnner
		int COMMON_ALERT = 3; // alert广告
		int COMMON_KEYWORD = 4; // 关键字广告
		int COMMON_CORNER = 5; // 角标广告
		int COMMON_PREROLL = 6; // 前贴
		int COMMON_PLAYPAGE_BANNER = 7;// 播放页广告
		int COMMON_HALF_PLAY_ECOLOGY = 8; // 半屏播放广告
		int COMMON_FLOATBALL = 9; // 浮球广告
		int COMMON_SCREENSAVER = 10;// 屏保广告
		int COMMON_SPECIALPAGE = 11; // 专区页广告
		int COMMON_MIDROLL = 12; // 中贴广告
		int COMMON_SHUTDOWN = 13;// 关机广告
		int COMMON_EXITVOD = 14; // 退出点播
		int COMMON_QRCODE = 15; // 二维码广告
		int COMMON_CLOCK = 16; // 时钟广告
		int COMMON_SCREENSHOWLOOP = 17;// 屏保循环广告
		int COMMON_PAUSE = 18; // 暂停页广告
		int COMMON_STANDARD = 19; // 标准广告
		int COMMON_TEXTLINK = 20; // 文字链广告
		int COMMON_BUYWATCH = 21; // 购买并观看广告	
	}

	public interface AdMediaType {
		int BITMAP = 0; // 默认图片类型
		int VIDEO = 1; // 视频
		int PLAIN = 2; // 文字
		int HTML = 3; // html
		int DYNAMIC = 4; // 动图
		int HALF_PIC = 5; // 半屏图
	}

	public interface AdStyleType {
		int DEFAULT = 0; // 默认
		int PICTURE_TEXT = 1; // 有图有字
		int PICTURE = 2; // 纯图
	}

	public interface AdCloseType {
		int DEFAULT_VALUE = 0; // 默认
		int SHAKE_VALUE = 1; // 带摇一摇
	}

	public interface AdLocationType {
		int DEFAULT = 0; // 默认
		int LEFT_BOTTOM = 1; // 左下
		int RIGHT_BOTTOM = 2; // 右下
		int CENTER_BOTTOM = 3; // 中下
		int LEFT_TOP = 4; // 左上
		int RIGHT_TOP = 5; // 右上
		int CENTER_TOP = 6; // 中上
		int LEFT = 7; // 中左
		int RIGHT = 8; // 中右
		int CENTER = 9; // 居中
		/**
		 * Each name's index equals its constant above; for example, "right_top" sits at index 5,
		 * which is RIGHT_TOP. convertAdLocation returns that index, so the order must stay
		 * aligned.
		 */
		String[] OLD_LOCATION_STRS = new String[] { "default", "left_bottom",
				"right_bottom", "center_bottom", "left_top", "right_top",
				"center_top", "left", "right", "center" };
	}

	public interface AdAnimationType {
		int NONE = 0; // 默认
		int ROTATION_LEFT = 1; // 左旋转
		int ROTATION_RIGHT = 2; // 右旋转
		int FADING = 3; // fading
		/**
		 * Ordered to match the constants above. convertAnimationType returns the index, so
		 * "fading" at index 3 yields FADING.
		 */
		String[] OLD_ANIMATION_STRS = new String[] { "none", "rotation_left",
				"rotation_right", "fading" };

	}

	public interface AdClickShowType {
		int SHOW_NOACTION = 0;// 无跳转动作
		int SHOW_EXTERNALWEBBROWSER = 1;// 外部浏览器
		int SHOW_INTERNALWEBVIEW = 2;// 内置浏览器
		int SHOW_ENTERVIDEOPLAYER = 3;
		int SHOW_ENTERLIVEPLAYER = 4;
		int SHOW_INSTALLAPK = 5;// 安装apk
		int SHOW_ENTERSHOP = 6;// 打开商店
		int SHOW_APPSTORE = 7;// 应用市场
		int SHOW_EXTERNAL_BURROW = 8;// 三方链接
	}

	public int genericType;
	public int vastTag;
	public int adZoneType;
	public int cuePointType;
	public int adTag;
	public int adReqType;
	public int dspType;
	public String clickThrough;

	public int hasProgressTracking = 0;

	public String getClickThrough() {
		try {
			return clickThrough;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	String[] OLD_ADCOMMON_TYPE_STRS = {"none","rotation_left","rotation_right","fading"};
	
	// 解析新老协议
	public static int convertAdLocation(String currentLocation) {
		if (!TextUtils.isEmpty(currentLocation)) {
			// A digit-only string is returned as parsed without a range check, so "42" yields 42.
			// A digit string beyond int range makes Integer.valueOf throw NumberFormatException.
			if (TextUtils.isDigitsOnly(currentLocation)) {
				return Integer.valueOf(currentLocation);
			} else {
				// Legacy names match case-insensitively, so "Right_Top" returns 5. An unknown
				// name, like null or empty input, ends at DEFAULT (0).
				for (int i = 0; i < AdLocationType.OLD_LOCATION_STRS.length; i++) {
					if (AdLocationType.OLD_LOCATION_STRS[i]
							.equalsIgnoreCase(currentLocation)) {
						return i;
					}
				}
			}
		}
		return AdLocationType.DEFAULT;
	}

	// 解析新老协议
	public static int convertAnimationType(String animationType) {
		if (!TextUtils.isEmpty(animationType)) {
			// Same rules as convertAdLocation: "2" gives 2, "FADING" gives 3, and null, empty or
			// unknown names give NONE (0).
			if (TextUtils.isDigitsOnly(animationType)) {
				return Integer.valueOf(animationType);
			} else {
				for (int i = 0; i < AdAnimationType.OLD_ANIMATION_STRS.length; i++) {
					if (AdAnimationType.OLD_ANIMATION_STRS[i]
							.equalsIgnoreCase(animationType)) {
						return i;
					}
				}
			}
		}
		return AdAnimationType.NONE;
	}

	//老广告代码转新广告代码
	public static int convertADCommonType(int genericType,
			int dspType, String template) {
		// 先按template判断
		if (!TextUtils.isEmpty(template)) {
			// The template wins when it is all digits or one of the known names; for example,
			// "qrcode" gives 15 whatever dspType is. Any other non-empty template, such as
			// "banner", falls through to dspType.
			if (TextUtils.isDigitsOnly(template)) {
				return Integer.valueOf(template);
			} else if ("poster".equalsIgnoreCase(template)) {
				return AdCommonType.COMMON_CORNER;
			} else if ("qrcode".equalsIgnoreCase(template)) {
				return AdCommonType.COMMON_QRCODE;
			} else if("clock".equalsIgnoreCase(template)){
				return AdCommonType.COMMON_CLOCK;
			} else if("screenShowLoop".equalsIgnoreCase(template)){
				return AdCommonType.COMMON_SCREENSHOWLOOP;
            } else if("off".equalsIgnoreCase(template)) {
                return AdCommonType.COMMON_SHUTDOWN;          
			}

		}

		// 再按dspType映射
		switch (dspType) {
		// dspType codes differ from the result codes: dspType 8 gives COMMON_FLOATBALL (9) and
		// dspType 6 gives COMMON_PAUSE (18). Because 0 maps to COMMON_SPLASH, genericType is
		// reached only when dspType is none of the listed values.
		case 0:
			return AdCommonType.COMMON_SPLASH;
		case 1:
			return AdCommonType.COMMON_FORCEFOCUS;
		case 2:
			return AdCommonType.COMMON_BANNER;
		case 3:
			return AdCommonType.COMMON_ALERT;
		case 4:
			return AdCommonType.COMMON_KEYWORD;
		case 6:
			return AdCommonType.COMMON_PAUSE;
		case 8:
			return AdCommonType.COMMON_FLOATBALL;
		case 11:
			return AdCommonType.COMMON_TEXTLINK;
		case 13:
			return AdCommonType.COMMON_SPECIALPAGE;
		case 20:
			return AdCommonType.COMMON_EXITVOD;
		case 21:
			return AdCommonType.COMMON_BUYWATCH;
		default:
			break;
		}

		// 最后按genericType映射
		switch (genericType) {
		// Reached only when dspType is unlisted; for example, dspType 5 with genericType 2 yields
		// COMMON_PREROLL (6).
		case 2:
			return AdCommonType.COMMON_PREROLL;
		case 3:
			return AdCommonType.COMMON_STANDARD;
		case 4:
			return AdCommonType.COMMON_MIDROLL;
		default:
			break;
		}
		// With no template match and an unlisted dspType and genericType, such as dspType 5 and
		// genericType 0, the result is COMMON_DEFAULT (-1).
		return AdCommonType.COMMON_DEFAULT;
	}

}
