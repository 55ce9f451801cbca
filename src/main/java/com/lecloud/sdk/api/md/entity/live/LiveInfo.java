/*
 * Parses a live reply into id, customer, play type, error fields and stream list, and keeps the
 * raw JSON text, which is all that goes into a Parcel. Lookups scan the streams in reply order.
 */
package com.lecloud.sdk.api.md.entity.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播媒资：各码率的流；出错时有 errCode / errMsg 而无流
 */
public class LiveInfo implements Parcelable {
	private String json;
	private String liveId;
	private String customerId;
	/** 1 rtmp，2 hls，0 回包未指定 */
	private int playType;
	private String errCode;
	private String errMsg;
	private List<Stream> streams = new ArrayList<Stream>();

	public static LiveInfo fromJson(JSONObject json) {
		LiveInfo info = new LiveInfo();
		info.json = json.toString();
		info.liveId = json.optString("liveId");
		info.customerId = json.optString("customerId");
		// Unlike the activity camera entry, an absent value defaults to 0 here, which playTypeHls
		// reads as "use the caller's choice".
		info.playType = json.optInt("playType");
		info.errCode = json.optString("errCode");
		info.errMsg = json.optString("errMsg");
		JSONArray list = json.optJSONArray("streams");
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each entry is parsed by Stream.fromJson; a missing streams array, as in error
			// replies, leaves the list empty.
			info.streams.add(Stream.fromJson(list.optJSONObject(i)));
		}
		return info;
	}

	public List<Stream> getStreams() {
		return streams;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getLiveId() {
		return liveId;
	}

	/** 是否按 hls 播放：回包指定时按回包，否则按请求时的选择 */
	public boolean playTypeHls(boolean usehls) {
		// 0 returns usehls, 2 returns true, and 1 or any other value returns false; playType 3
		// with usehls true gives false.
		return playType == 0 ? usehls : playType == 2;
	}

	/** 该码率的流 id，没有时为 null */
	public String getStreamIdByVtype(String vtype) {
		for (Stream stream : streams) {
			// The first stream with a matching rate type wins; a null vtype matches only a stream
			// whose rate type is null.
			if (TextUtils.equals(stream.getRateType(), vtype)) {
				return stream.getStreamId();
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}
}
