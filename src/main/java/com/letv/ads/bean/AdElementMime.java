/*
 * Carries one ad's media URL and duration, with the inherited clickThrough. It goes in a Parcel
 * for Bundles and is Serializable for lists. getShortPath extracts the file name from the URL.
 */
package com.letv.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 一条带媒体文件的广告：媒体地址和时长（秒），随广告事件放在 Bundle 中（Parcelable），
 * 随广告结果放在 ArrayList 中（Serializable）
 */
public class AdElementMime extends AdElement implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public String mediaFileUrl;
	public int duration;

	public AdElementMime() {
	}

	/** 媒体地址的文件名部分，不带参数 */
	public String getShortPath() {
		// A missing URL gives an empty name rather than a NullPointerException.
		if (mediaFileUrl == null) {
			return "";
		}
		String path = mediaFileUrl;
		// The query is cut first so that a slash inside it cannot be taken as the last path
		// separator.
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// E.g. "dir/clip.mp4?t=1" becomes "dir/clip.mp4" and then "clip.mp4"; with no slash,
		// lastIndexOf gives -1 and the whole string is kept.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these three fields go into the Parcel, and createFromParcel must read them back in
		// this same order.
		dest.writeString(mediaFileUrl);
		dest.writeInt(duration);
		dest.writeString(clickThrough);
	}

	public static final Parcelable.Creator<AdElementMime> CREATOR = new Parcelable.Creator<AdElementMime>() {
		@Override
		public AdElementMime createFromParcel(Parcel in) {
			AdElementMime mime = new AdElementMime();
			mime.mediaFileUrl = in.readString();
			mime.duration = in.readInt();
			mime.clickThrough = in.readString();
			return mime;
		}

		@Override
		public AdElementMime[] newArray(int size) {
			return new AdElementMime[size];
		}
	};
}
