/*
 * Stand-in for ShareSDK's Platform: showUser completes with the account set through
 * ShareSDK.setAccount and cancels when none is set.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	PlatformDb account;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db = new PlatformDb();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		if (this.account == null) {
			listener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		db = this.account;
		listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
	}
}
