/* Stand-in for ShareSDK's PlatformDb: the signed-in account's values. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	private final Map<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}
}
