/*
 * The server replacement's ad combine path (part of the ad service behind LeTvAdController):
 * `/m3u8api/` merges the ad clips it is sent (`ahl`: URLs joined by "|", each with the
 * "&m3v=1&tss=ios" the SDK appends; `atl`: their durations, optional) with the video (`vl`). The
 * clips the ad service holds, with their durations, are "adClips" in stubs/data.json; a clip it
 * doesn't hold can't be merged and gets 0 in `ahs`. Each merge is kept in "adCombines" and its
 * playlist served at `muri` (`/m3u8api/play?id=N`).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class AdApi {
	private final StubServer server;

	AdApi(StubServer server) {
		this.server = server;
		server.route("/m3u8api/", this::combine);
		server.route("/m3u8api/play", this::play);
	}

	/** Merges the known clips with the video: `ahs` the merged duration of each clip (0: not merged), `muri` the playlist. */
	private Reply combine(Request req) {
		if (req.param("ahl").isEmpty() || req.param("vl").isEmpty()) {
			return Reply.status(400, "ahl and vl are required");
		}
		String[] urls = req.param("ahl").split("\\|");
		String[] lengths = req.param("atl").isEmpty() ? new String[0] : req.param("atl").split(",");
		JsonArray clips = new JsonArray();
		StringBuilder ahs = new StringBuilder();
		for (int i = 0; i < urls.length; i++) {
			int cut = urls[i].indexOf("&m3v=");
			String url = cut < 0 ? urls[i] : urls[i].substring(0, cut);
			JsonObject clip = server.find("adClips", "url", url);
			int duration = clip == null ? 0 : i < lengths.length ? Integer.parseInt(lengths[i].trim()) : clip.get("duration").getAsInt();
			ahs.append(i == 0 ? "" : ",").append(duration);
			if (duration > 0) {
				clips.add(Reply.obj("url", url, "duration", duration));
			}
		}
		JsonArray combines = server.list("adCombines");
		int id = combines.size() + 1;
		combines.add(Reply.obj("id", id, "clips", clips, "video", req.param("vl")));
		return Reply.json(Reply.obj("ahs", ahs.toString(), "muri", "http://" + req.header("Host") + "/m3u8api/play?id=" + id));
	}

	/** A merge's playlist: its clips, then the video. */
	private Reply play(Request req) {
		JsonObject c = server.find("adCombines", "id", req.param("id"));
		if (c == null) {
			return Reply.status(404, "no such playlist");
		}
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
		for (JsonElement e : c.getAsJsonArray("clips")) {
			JsonObject clip = e.getAsJsonObject();
			m3u8.append("#EXTINF:").append(clip.get("duration").getAsInt()).append(",\n").append(clip.get("url").getAsString()).append('\n');
		}
		m3u8.append("#EXTINF:-1,\n").append(c.get("video").getAsString()).append('\n');
		return Reply.bytes("application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
	}
}
