package com.lecloud.sdk.api.md.entity.vod.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.lecloud.sdk.api.md.entity.vod.VideoHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播媒资（gpc 回包）：code 为 0 时 data 中有用户和视频信息，10071 为时间戳错误并带服务端时间戳
 */
public class Video implements Parcelable, VideoHolder {
	private String json;
	private int code;
	private String message;
	private String timestamp;
	private Data data;
	private String uu;
	private String vu;

	public static Video fromJson(JSONObject json) {
		Video video = new Video();
		video.json = json.toString();
		video.code = json.optInt("code", -1);
		video.message = json.optString("message");
		video.timestamp = json.optString("timestamp");
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			video.data = new Data(data);
		}
		return video;
	}

	public static class Data {
		private VideoInfo videoInfo;
		private UserInfo userInfo;

		Data(JSONObject json) {
			JSONObject v = json.optJSONObject("video_info");
			videoInfo = v == null ? null : new VideoInfo(v);
			JSONObject u = json.optJSONObject("user_info");
			userInfo = u == null ? null : new UserInfo(u);
		}

		public VideoInfo getVideoInfo() {
			return videoInfo;
		}

		public UserInfo getUserInfo() {
			return userInfo;
		}
	}

	public static class VideoInfo {
		private String videoId;
		private String cid;
		private String pid;
		private List<MediaEntity> media = new ArrayList<MediaEntity>();

		VideoInfo(JSONObject json) {
			videoId = json.optString("video_id");
			cid = json.optString("cid");
			pid = json.optString("pid");
			JSONArray list = json.optJSONArray("media");
			for (int i = 0; list != null && i < list.length(); i++) {
				media.add(MediaEntity.fromJson(list.optJSONObject(i)));
			}
		}

		public String getVideoId() {
			return videoId;
		}

		public List<MediaEntity> getMedia() {
			return media;
		}
	}

	public static class UserInfo {
		private String userId;

		UserInfo(JSONObject json) {
			userId = json.optString("user_id");
		}

		public String getUserId() {
			return userId;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public boolean isError() {
		return code != 0;
	}

	public Data getData() {
		return data;
	}

	public void setUu(String uu) {
		this.uu = uu;
	}

	public void setVu(String vu) {
		this.vu = vu;
	}

	@Override
	public String getUU() {
		return uu;
	}

	@Override
	public String getVU() {
		return vu;
	}

	@Override
	public String getCid() {
		return data == null || data.videoInfo == null ? null : data.videoInfo.cid;
	}

	@Override
	public String getPid() {
		return data == null || data.videoInfo == null ? null : data.videoInfo.pid;
	}

	@Override
	public String getVideoId() {
		return data == null || data.videoInfo == null ? null : data.videoInfo.videoId;
	}

	@Override
	public String getUserId() {
		return data == null || data.userInfo == null ? null : data.userInfo.userId;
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
