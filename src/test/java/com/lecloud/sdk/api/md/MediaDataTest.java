/*
 * Tests the VOD, live and activity media-data classes. The media helper gives each object a bundle
 * with businessline 101 plus name/value pairs, and a listener that records events. The request
 * helper clears the events, runs one request call and waits for the expected event code. Each test
 * then reads the status and data of the last bundle and queries the object's own state, such as
 * findUrlByRate, for both a known and an unknown id.
 */
package com.lecloud.sdk.api.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lecloud.sdk.api.md.base.ActionMediaData;
import com.lecloud.sdk.api.md.base.LiveMediaData;
import com.lecloud.sdk.api.md.base.MediaData;
import com.lecloud.sdk.api.md.base.VodMediaData;
import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.md.entity.live.NodeInfoList;
import com.lecloud.sdk.api.md.entity.vod.cloud.Video;
import com.talbetec.angelwx.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaDataTest extends AppTestBase {
	private final List<Integer> events = new ArrayList<>();
	private Bundle last;

	/**
	 * params are read as name, value pairs; an odd count makes params[i + 1] throw.
	 */
	private <T extends MediaData> T media(T md, String... params) {
		Bundle b = new Bundle();
		b.putString("businessline", "101");
		for (int i = 0; i < params.length; i += 2) {
			b.putString(params[i], params[i + 1]);
		}
		md.setMediaDataParams(b);
		md.setMediaDataListener((event, bundle) -> {
			events.add(event);
			last = bundle;
		});
		return md;
	}

	/** Waits for the next event and gives its bundle. */
	private Bundle next(int event) {
		// Counting from the size before the wait lets several events in one test be told apart.
		// The code is checked at that index, but the bundle returned is always the latest one.
		int seen = events.size();
		waitUntil("event " + event, () -> events.size() > seen);
		assertEquals(event, (int) events.get(seen));
		return last;
	}

	private void request(Runnable call, int event) {
		// Clearing first makes next count from zero, so the event it checks is the first one this
		// call causes.
		events.clear();
		call.run();
		next(event);
	}

	@Test
	public void requestVodDeliversTheVideoAndItsDecodedUrls() {
		VodMediaData md = media(new VodMediaData(RuntimeEnvironment.getApplication()), "uuid", "uu800001", "vuid", "vu1001");
		request(md::requestVod, 6000);
		assertEquals(600001, last.getInt("status_code"));
		Video video = last.getParcelable("data");
		assertEquals("1001", video.getVideoId());
		// The user id is reported without the uu prefix that the uuid parameter carries.
		assertEquals("800001", md.getUserId());
		// findUrlByRate gives the decoded url for a rate of the loaded video.
		assertEquals("http://vod.cdnhost.example/1001/1080p.mp4", md.findUrlByRate("1080p"));

		VodMediaData unknown = media(new VodMediaData(RuntimeEnvironment.getApplication()), "uuid", "uu800001", "vuid", "vu9999");
		request(unknown::requestVod, 6000);
		// An unknown video gives status 600003, with the server's error code as a string.
		assertEquals(600003, last.getInt("status_code"));
		assertEquals("10073", last.getString("error_code"));
	}

	@Test
	public void aStaleTimestampIsRetriedWithTheServersAndSucceeds() {
		// Shifts the server's clock 3600 s from the device's, so the first request's timestamp is
		// stale. The video loads only if the request retries with the server's time.
		server.data.addProperty("vodClockOffset", 3600);
		VodMediaData md = media(new VodMediaData(RuntimeEnvironment.getApplication()), "uuid", "uu800001", "vuid", "vu1002");
		request(md::requestVod, 6000);
		assertEquals(600001, last.getInt("status_code"));
		assertEquals("1002", md.getVideoId());
	}

	@Test
	public void requestLiveDeliversTheStreamsAndTheirSchedulingUrls() {
		LiveMediaData md = media(new LiveMediaData(RuntimeEnvironment.getApplication()));
		request(() -> md.requestLive("L2001"), 6001);
		assertEquals(600001, last.getInt("status_code"));
		LiveInfo live = last.getParcelable("data");
		assertEquals(2, live.getStreams().size());
		String url = md.findUrlByRate("1080p");
		// The scheduling url starts with the stream id joined to the rate. The loop checks only
		// that each parameter appears after an &, not their order.
		assertTrue(url, url.startsWith("http://gslb.livehost.example/gslb?stream_id=L2001_1080p&"));
		for (String p : new String[] { "tag=live", "platid=10", "splatid=1080", "format=1", "expect=3", "scheme=rtmp", "ext=m3u8" }) {
			assertTrue(url, url.contains("&" + p));
		}

		request(() -> md.requestLive("L9999"), 6001);
		assertEquals(600003, last.getInt("status_code"));
		assertEquals("404", last.getString("error_code"));
	}

	@Test
	public void requestGslbDeliversTheNodesOfTheStream() {
		LiveMediaData md = media(new LiveMediaData(RuntimeEnvironment.getApplication()));
		request(() -> md.requestLive("L2001"), 6001);
		String url = md.findUrlByRate("720p");
		// The 720p scheduling url from the live request is itself passed to requestGSLB, which
		// ends in event 6002.
		request(() -> md.requestGSLB(url), 6002);
		assertEquals(600001, last.getInt("status_code"));
		NodeInfoList nodes = last.getParcelable("data");
		assertEquals(Arrays.asList("rtmp://cdn1.livecdn.example/live/L2001_720p", "rtmp://cdn2.livecdn.example/live/L2001_720p",
				"rtmp://cdn3.livecdn.example/live/L2001_720p"), nodes.getLocations());

		// Emptying the server's node list makes the next scheduling request fail with error 444.
		server.list("cdnNodes").asList().clear();
		request(() -> md.requestGSLB(url), 6002);
		assertEquals(600003, last.getInt("status_code"));
		assertEquals("444", last.getString("error_code"));
	}

	@Test
	public void requestActionDeliversTheActivityWithItsCoverAndSwitchesCamera() {
		ActionMediaData md = media(new ActionMediaData(RuntimeEnvironment.getApplication()), "actionId", "A3001");
		request(md::requestAction, 6003);
		assertEquals(600001, last.getInt("status_code"));
		ActionInfo action = last.getParcelable("data");
		assertEquals("A3001", action.getActivityId());
		assertEquals("http://img.cdnhost.example/A3001/logo.png", action.getCoverConfig().getLogoUrl());
		assertTrue(action.isShowOnlinePeople());
		// The activity's begin time is kept on the object after the request.
		assertEquals("2024-05-01 10:00:00", md.getmActivityBeginTime());

		// 机位 L2002 按 hls 播放
		request(() -> md.requestLive("L2002"), 6001);
		assertEquals(600001, last.getInt("status_code"));
		// On the activity object, requestLive switches the play type, and the stream id becomes
		// the object's video id.
		assertTrue(md.getPlayTypeHls());
		assertEquals("L2002", md.getVideoId());
		assertTrue(md.findUrlByRate("720p").contains("&scheme=hls"));

		// An unknown activity id gives status 600003 and error 404.
		ActionMediaData unknown = media(new ActionMediaData(RuntimeEnvironment.getApplication()), "actionId", "A9999");
		request(unknown::requestAction, 6003);
		assertEquals(600003, last.getInt("status_code"));
		assertEquals("404", last.getString("error_code"));
	}
}
