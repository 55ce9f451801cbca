/*
 * Stand-in for ShareSDK's Platform: showUser completes with the account set through
 * ShareSDK.setAccount and cancels when none is set; share records what is shared (it sends nothing)
 * and completes when the params name a page, else reports an error.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/** What one share carries. */
	public static class ShareParams {
		public String title;
		public String text;
		public String imageUrl;
		public String url;
	}

	private final String name;
	PlatformDb account;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private final List<ShareParams> shared = new ArrayList<ShareParams>();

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

	/**
	 * ShareSDK fetches the user's profile from the platform into res; this stub ignores account
	 * and passes an empty map.
	 */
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

	public void share(ShareParams params) {
		shared.add(params);
		if (listener == null) {
			return;
		}
		if (params.url == null || params.url.isEmpty()) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("no url to share"));
			return;
		}
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** The shares made through this platform, oldest first. */
	public List<ShareParams> getShared() {
		return shared;
	}
}
