/*
 * The server replacement's media and statistics paths: the cloud player's VOD info (gpc), live info,
 * GSLB scheduling, activity info and player config, and the statistics paths. Videos, lives and
 * activities come from "vodVideos", "lives", "activities" and "cdnNodes" in stubs/data.json; the
 * VOD server's clock runs "vodClockOffset" seconds off this machine's; every statistics request is
 * kept in "statsReports" (its parameters and its path).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

final class MediaApi {
	/** The placeholder signing secret, as the SDK writes it. */
	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
	private static final String GSLB = "http://gslb.livehost.example/gslb?stream_id=";
	private final StubServer server;

	MediaApi(StubServer server) {
		this.server = server;
		server.route("/gpc.php", this::vod);
		server.route("/v3/rtmp/rtmplive/playInfo", this::live);
		server.route("/gslb", this::gslb);
		server.route("/rtmp/getActivityInfoForPlayer", this::activity);
		server.route("/rtmp/getPlayerConfigeration", this::playerConfig);
		for (String path : new String[] { "/stats/action", "/stats/apprun", "/stats/playerror", "/stats/playrecord",
				"/stats/feedback", "/3/cdn/" }) {
			server.route(path, this::keep);
		}
	}

	private long now() {
		JsonElement offset = server.data.get("vodClockOffset");
		return System.currentTimeMillis() / 1000 + (offset == null ? 0 : offset.getAsLong());
	}

	/** VOD info: signed over cf, format, ran, uu, vu, ver; ran must be within five minutes of the clock. */
	private Reply vod(Request req) throws Exception {
		Map<String, String> signed = new TreeMap<>();
		for (String key : new String[] { "cf", "format", "ran", "uu", "vu", "ver" }) {
			if (req.params.containsKey(key)) {
				signed.put(key, req.param(key));
			}
		}
		StringBuilder sb = new StringBuilder();
		signed.forEach((k, v) -> sb.append(k).append(v));
		byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + SIGN_SECRET).getBytes(StandardCharsets.UTF_8));
		if (!String.format("%032x", new BigInteger(1, md5)).equals(req.param("sign"))) {
			return new Reply(403, "application/json; charset=utf-8",
					Reply.obj("code", 10072, "message", "签名错误").toString().getBytes(StandardCharsets.UTF_8));
		}
		long now = now();
		long ran;
		try {
			ran = Long.parseLong(req.param("ran"));
		} catch (NumberFormatException e) {
			ran = 0;
		}
		if (Math.abs(ran - now) > 300) {
			return Reply.json(Reply.obj("code", 10071, "message", "时间戳错误", "timestamp", String.valueOf(now)));
		}
		JsonObject v = server.find("vodVideos", "vu", req.param("vu"));
		if (v == null || !v.get("uu").getAsString().equals(req.param("uu"))) {
			return Reply.json(Reply.obj("code", 10073, "message", "视频不存在", "timestamp", String.valueOf(now)));
		}
		JsonArray media = new JsonArray();
		for (JsonElement e : v.getAsJsonArray("media")) {
			JsonObject m = e.getAsJsonObject();
			media.add(Reply.obj("vtype", m.get("vtype"), "main_url",
					Base64.getEncoder().encodeToString(m.get("url").getAsString().getBytes(StandardCharsets.UTF_8))));
		}
		return Reply.json(Reply.obj("code", 0, "message", "", "timestamp", String.valueOf(now), "data",
				Reply.obj("user_info", Reply.obj("user_id", v.get("userId")), "video_info", Reply.obj("video_id",
						v.get("videoId"), "cid", v.get("cid"), "pid", v.get("pid"), "media", media))));
	}

	/** The live of liveId, or the live holding streamId. */
	private JsonObject findLive(String liveId, String streamId) {
		for (JsonElement e : server.list("lives")) {
			JsonObject live = e.getAsJsonObject();
			if (live.get("liveId").getAsString().equals(liveId) || stream(live, streamId) != null) {
				return live;
			}
		}
		return null;
	}

	private static JsonObject stream(JsonObject live, String streamId) {
		for (JsonElement s : live.getAsJsonArray("streams")) {
			if (s.getAsJsonObject().get("streamId").getAsString().equals(streamId)) {
				return s.getAsJsonObject();
			}
		}
		return null;
	}

	/** Live info: its streams, with GSLB URLs, Base64-encoded in "value"; an unknown live answers errCode 404. */
	private Reply live(Request req) {
		JsonObject live = findLive(req.param("liveId"), req.param("streamId"));
		if (live == null) {
			return Reply.json(Reply.obj("errCode", "404", "errMsg", "直播不存在"));
		}
		JsonArray streams = new JsonArray();
		for (JsonElement e : live.getAsJsonArray("streams")) {
			JsonObject s = e.getAsJsonObject();
			streams.add(Reply.obj("rateType", s.get("rateType"), "streamId", s.get("streamId"), "streamUrl",
					GSLB + s.get("streamId").getAsString()));
		}
		JsonObject info = Reply.obj("liveId", live.get("liveId"), "customerId", live.get("customerId"), "playType",
				req.intParam("playType", 1), "streams", streams);
		return Reply.json(Reply.obj("value",
				Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * GSLB: the first "expect" CDN nodes for the stream, as rtmp or hls URLs after "scheme"; an
	 * unknown stream answers ercode 404, no node at all 444 (CDN overload).
	 */
	private Reply gslb(Request req) {
		String id = req.param("stream_id");
		if (findLive("", id) == null) {
			return Reply.json(Reply.obj("ercode", "404", "errinfo", "流不存在"));
		}
		JsonArray cdn = server.list("cdnNodes");
		if (cdn.isEmpty()) {
			return Reply.json(Reply.obj("ercode", "444", "errinfo", "CDN过载"));
		}
		JsonArray nodes = new JsonArray();
		boolean hls = req.param("scheme").equals("hls");
		for (int i = 0; i < Math.min(cdn.size(), Math.max(1, req.intParam("expect", 1))); i++) {
			String host = cdn.get(i).getAsString();
			nodes.add(Reply.obj("location", hls ? "http://" + host + "/live/" + id + ".m3u8" : "rtmp://" + host + "/live/" + id));
		}
		return Reply.json(Reply.obj("ercode", "0", "errinfo", "", "nodelist", nodes));
	}

	/** Activity info: its cameras (lives); an unknown activity answers errCode 404. */
	private Reply activity(Request req) {
		JsonObject a = server.find("activities", "activityId", req.param("activityId"));
		if (a == null) {
			return Reply.json(Reply.obj("errCode", "404", "errMsg", "活动不存在"));
		}
		return Reply.json(Reply.obj("activityId", a.get("activityId"), "customerId", a.get("customerId"), "beginTime",
				a.get("beginTime"), "liveInfos", a.get("lives")));
	}

	/** The activity's player config: online count shown or not, logo and loading picture. */
	private Reply playerConfig(Request req) {
		JsonObject a = server.find("activities", "activityId", req.param("activityId"));
		if (a == null) {
			return Reply.status(404, "no such activity");
		}
		return Reply.json(Reply.obj("personNumStatus", a.get("personNumStatus"), "logo", a.get("logo"), "loading",
				a.get("loading")));
	}

	/** A statistics report: kept with its path. */
	private Reply keep(Request req) {
		JsonObject report = new JsonObject();
		req.params.forEach(report::addProperty);
		report.addProperty("path", req.path);
		server.list("statsReports").add(report);
		return Reply.json(Reply.obj("code", 0));
	}
}
