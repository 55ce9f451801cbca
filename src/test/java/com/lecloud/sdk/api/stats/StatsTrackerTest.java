/*
 * Checks the reports the stats tracker sends for one tracked play. trackPlay first loads video
 * vu1001 through VodMediaData. It then hands the tracker the log stats, a fixed player progress,
 * the extras, uuid, video and rate, and calls initSession, onLoadStart, onStart and onPlayStart in
 * a player's order before advancing the main looper 15 s. Whether the progress is available
 * decides the report set: /stats/action reports without it, /3/cdn/ reports with it.
 */
package com.lecloud.sdk.api.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lecloud.sdk.api.md.base.VodMediaData;
import com.lecloud.sdk.api.md.entity.vod.cloud.Video;
import com.lecloud.sdk.api.stats.player.LogStats;
import com.lecloud.sdk.api.stats.player.StatsTracker;
import com.talbetec.angelwx.AppTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatsTrackerTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The player's progress: 10 minutes long, at 30 s; available says whether it reports progress. */
	private static StatsTracker.PlayerProgress progress(final boolean available) {
		// Fixed values: duration 600000 ms and position 30000 ms appear in the playrecord report
		// as 600 and 30 seconds.
		return new StatsTracker.PlayerProgress() {
			public boolean isAvailable() {
				return available;
			}

			public long getDuration() {
				return 600000;
			}

			public long getPlayPosition() {
				return 30000;
			}

			public long getMainRate() {
				return 1000;
			}

			public long getGslbRate() {
				return 800;
			}

			public int getJointCount() {
				return 0;
			}
		};
	}

	/** Plays video vu1001 for 15 s on a tracker as a player does, and gives the reports the server kept. */
	private List<JsonObject> trackPlay(boolean progressAvailable) {
		Bundle extras = new Bundle();
		extras.putString("uuid", "uu800001");
		extras.putString("vuid", "vu1001");
		extras.putString("businessline", "101");
		VodMediaData md = new VodMediaData(app);
		md.setMediaDataParams(extras);
		// One-element array so the listener lambda can store the loaded video.
		Video[] video = new Video[1];
		md.setMediaDataListener((event, b) -> video[0] = b.getParcelable("data"));
		md.requestVod();
		// The tracker is given the loaded video, so this waits for it before building the tracker.
		waitUntil("the video", () -> video[0] != null);

		StatsTracker tracker = new StatsTracker(app);
		tracker.setLogStats(new LogStats(app));
		tracker.setProgress(progress(progressAvailable));
		tracker.setExtras(extras);
		tracker.setUuid("uu800001");
		tracker.setVideo(video[0]);
		tracker.onDefinitionChanged("720p");
		tracker.initSession();
		tracker.onLoadStart();
		tracker.onStart();
		tracker.onPlayStart();
		// Runs the main looper's timed tasks across 15 s of simulated time, which produces the
		// timed reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// Minimum report count to wait for: five without progress, four with it.
		int expected = progressAvailable ? 4 : 5;
		waitUntil("the reports", () -> server.list("statsReports").size() >= expected);
		List<JsonObject> reports = new ArrayList<>();
		for (JsonElement e : server.list("statsReports")) {
			reports.add(e.getAsJsonObject());
		}
		return reports;
	}

	/**
	 * Returns the first report matching the path and key value. When none matches it throws with
	 * the whole list, so the failure shows what was sent.
	 */
	private static JsonObject find(List<JsonObject> reports, String path, String key, String value) {
		for (JsonObject r : reports) {
			if (r.get("path").getAsString().equals(path) && r.has(key) && r.get(key).getAsString().equals(value)) {
				return r;
			}
		}
		throw new AssertionError("no " + path + " report with " + key + "=" + value + " in " + reports);
	}

	@Test
	public void aTrackedPlaySendsTheStartAndTimedReports() {
		List<JsonObject> reports = trackPlay(false);
		find(reports, "/stats/apprun", "uuid", "uu800001");
		JsonObject init = find(reports, "/stats/action", "ac", "init");
		assertEquals("1001", init.get("vid").getAsString());
		// The channel is built from the user id 800001, without the uu prefix.
		assertEquals("bcloud_800001", init.get("ch").getAsString());
		assertEquals("720p", init.get("vt").getAsString());
		assertTrue(find(reports, "/stats/action", "ac", "play").has("stc"));
		// pt is the 15 s the looper was advanced, in seconds.
		assertEquals("15", find(reports, "/stats/action", "ac", "time").get("pt").getAsString());
		JsonObject start = find(reports, "/stats/playrecord", "act", "start");
		// cid is the video id 1001 with a prefix.
		assertEquals("bcloud1001", start.get("cid").getAsString());
		assertEquals("600", start.get("dur").getAsString());
		assertEquals("30", start.get("pos").getAsString());
	}

	@Test
	public void withTheProgressAvailableTheCdnStatisticsReportInstead() {
		List<JsonObject> reports = trackPlay(true);
		find(reports, "/3/cdn/", "act", "init");
		find(reports, "/3/cdn/", "act", "play");
		// ut is the same 15 s, here in milliseconds.
		assertEquals("15000", find(reports, "/3/cdn/", "act", "time").get("ut").getAsString());
		for (JsonObject r : reports) {
			// With progress available, no /stats/action report is sent at all.
			assertTrue(r.toString(), !r.get("path").getAsString().equals("/stats/action"));
		}
	}
}
