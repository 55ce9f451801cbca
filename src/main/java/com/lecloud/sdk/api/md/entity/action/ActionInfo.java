/*
 * Parses an activity reply into its id, owner, start time, error fields and camera list, and keeps
 * the raw JSON text. The cover and online-count settings are not read from JSON and are set
 * afterwards through setters; CoverConfig.fromActionLiveConfig can build the cover. Parceling
 * writes only the raw JSON string.
 */
package com.lecloud.sdk.api.md.entity.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动信息：各机位的直播；出错时有 errCode / errMsg
 */
public class ActionInfo implements Parcelable {
	private String json;
	private String activityId;
	private String customerId;
	private String beginTime;
	private String errCode;
	private String errMsg;
	private List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
	private CoverConfig coverConfig;
	private boolean showOnlinePeople;

	public static ActionInfo fromJson(JSONObject json) {
		ActionInfo info = new ActionInfo();
		info.json = json.toString();
		// Missing keys become "" rather than null, so an absent errCode reads as an empty string.
		info.activityId = json.optString("activityId");
		info.customerId = json.optString("customerId");
		info.beginTime = json.optString("beginTime");
		info.errCode = json.optString("errCode");
		info.errMsg = json.optString("errMsg");
		JSONArray list = json.optJSONArray("liveInfos");
		// A missing or non-array liveInfos leaves the list empty; the camera order follows the
		// reply.
		for (int i = 0; list != null && i < list.length(); i++) {
			info.liveInfos.add(LiveInfo.fromJson(list.optJSONObject(i)));
		}
		return info;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getmActivityBeginTime() {
		return beginTime;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/** 该 id 的机位，没有时为 null */
	public LiveInfo getLiveInfoById(String liveId) {
		for (LiveInfo live : liveInfos) {
			// TextUtils.equals accepts nulls; when ids repeat, the first camera wins.
			if (TextUtils.equals(live.getLiveId(), liveId)) {
				return live;
			}
		}
		return null;
	}

	public CoverConfig getCoverConfig() {
		return coverConfig;
	}

	public void setCoverConfig(CoverConfig coverConfig) {
		this.coverConfig = coverConfig;
	}

	public boolean isShowOnlinePeople() {
		return showOnlinePeople;
	}

	public void setShowOnlinePeople(boolean showOnlinePeople) {
		this.showOnlinePeople = showOnlinePeople;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the raw JSON is written, so values set later through setters are not in the parcel.
		dest.writeString(json);
	}
}
