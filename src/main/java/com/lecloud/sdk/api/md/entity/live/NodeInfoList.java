package com.lecloud.sdk.api.md.entity.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调度（GSLB）结果：可播放的节点地址；ercode 非 0 为出错（444 为 CDN 过载）
 */
public class NodeInfoList implements Parcelable {
	private String json;
	private String ercode;
	private String errinfo;
	private List<String> locations = new ArrayList<String>();

	public static NodeInfoList fromJson(JSONObject json) {
		NodeInfoList list = new NodeInfoList();
		list.json = json.toString();
		list.ercode = json.optString("ercode");
		list.errinfo = json.optString("errinfo");
		JSONArray nodes = json.optJSONArray("nodelist");
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			list.locations.add(nodes.optJSONObject(i).optString("location"));
		}
		return list;
	}

	public boolean isError() {
		return !TextUtils.isEmpty(ercode) && !"0".equals(ercode);
	}

	public String getErcode() {
		return ercode;
	}

	public String getErrinfo() {
		return errinfo;
	}

	/** 各节点的播放地址，按调度的先后 */
	public List<String> getLocations() {
		return locations;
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
