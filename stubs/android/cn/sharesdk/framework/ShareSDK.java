/*
 * Stand-in for ShareSDK, a sign-in and share service that can't be had here. It holds the
 * platforms by name; a run or a test signs an account in with setAccount.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = QQ.NAME.equals(name) ? new QQ() : Wechat.NAME.equals(name) ? new Wechat() : new Platform(name);
			PLATFORMS.put(name, p);
		}
		return p;
	}

	/** The account the sign-in service answers for that platform; a null userId signs none in. */
	public static void setAccount(String platform, String userId, String userName, String userIcon, String unionid) {
		PlatformDb account = null;
		if (userId != null) {
			account = new PlatformDb();
			account.put("userID", userId);
			account.put("nickname", userName);
			account.put("icon", userIcon);
			account.put("unionid", unionid);
		}
		getPlatform(null, platform).account = account;
	}
}
