/*
 * Drives WatchRtmp with a callback that logs each event as a string in events, and reads what it
 * handed to the native side through NativeLive's static fields. watcher builds the player on a
 * fresh activity's layout. It gives the player two stream templates and three definitions, of
 * which UHD is marked invalid, and clears NativeLive.urlList so each watch is seen afresh. urls
 * parses that list. Native events are fed in through LiveObs. One test shares the events list
 * across several watchers.
 */
package com.pelvador.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import com.dortarix.vinnylive.LiveObs;
import com.dortarix.vinnylive.NativeLive;
import com.pelvador.business.data.WebinarInfo;
import com.talbetec.angelwx.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;

public class WatchRtmpTest extends AppTestBase {
	private final List<String> events = new ArrayList<>();
	private RelativeLayout container;

	private WatchRtmp watcher(int definition) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(a);
		// bufferDelay(3) is what reaches the native side as buffer_time 3 in the test below.
		WatchRtmp w = new WatchRtmp.Builder().context(a).containerLayout(container).bufferDelay(3).callback(new WatchRtmp.WatchEventCallback() {
			public void watchConnectSuccess() { events.add("connected"); }
			public void watchConnectFailed(String m) { events.add("connect failed: " + m); }
			public void watchFailed(String m) { events.add("failed: " + m); }
			public void watchStartBuffering() { events.add("buffering"); }
			public void watchStopBuffering() { events.add("buffered"); }
			public void watchStopVideoSuccess(String m) { events.add("stopped"); }
			public void watchStopVideoFailed(String m) { events.add("stop failed"); }
			public void watchLoadingSpeed(String s) { events.add("speed " + s); }
			public void watchSwitchPixelSuccess() { events.add("watching"); }
			public void watchSwitchPixelFailed(String m) { events.add("definition failed: " + m); }
		}).build();
		WebinarInfo info = new WebinarInfo();
		info.rtmp_video = "rtmp://live.example/app/room1";
		info.streams = new ArrayList<>();
		for (String src : new String[] { "rtmp://a.example/live/room1{definition}", "rtmp://b.example/live/room1{definition}" }) {
			WebinarInfo.Stream s = new WebinarInfo.Stream();
			s.src = src;
			info.streams.add(s);
		}
		info.SD = definition("_sd", 1);
		info.HD = definition("_hd", 1);
		info.UHD = definition("_uhd", 0);
		w.setWebinarInfo(info);
		w.setDefinition(definition);
		// Cleared after setup so that a refused watch leaves it null instead of holding a list
		// from an earlier watch.
		NativeLive.urlList = null;
		return w;
	}

	private static WebinarInfo.Definition definition(String value, int valid) {
		WebinarInfo.Definition d = new WebinarInfo.Definition();
		d.value = value;
		d.valid = valid;
		return d;
	}

	/** The URL list the native side was given, read as JSON. */
	private static List<String> urls() throws Exception {
		JSONArray a = new JSONArray(NativeLive.urlList);
		List<String> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	@Test
	public void watchSendsTheUrlListAndTheNativeEventsReachTheCallback() throws Exception {
		WatchRtmp w = watcher(WatchRtmp.SWITCH_PIXEL_DEFAULT);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		w.watch();
		String room = "rtmp://live.example/app/room1";
		// The default definition sends rtmp_video three times and uses neither stream template.
		assertEquals(List.of(room, room, room), urls());
		JSONObject param = new JSONObject(NativeLive.param);
		assertEquals(3, param.getInt("buffer_time"));
		assertEquals(1, param.getInt("watch_reconnect_times"));
		assertTrue(NativeLive.receiving);

		// 原生库的回调
		LiveObs.onEvent(LiveObs.OK_WatchConnect, "");
		LiveObs.onEvent(LiveObs.StartBuffering, "");
		LiveObs.onEvent(LiveObs.StopBuffering, "");
		LiveObs.onEvent(LiveObs.INFO_Decoded_Video, "{\"width\":640,\"height\":360}");
		LiveObs.onEvent(LiveObs.INFO_Decoded_Audio, "{\"samplesPerSecond\":16000,\"bitsPerSample\":16,\"numOfChannels\":1}");
		// Four entries: watching, which is logged before any native event, then connected,
		// buffering and buffered. The decoded-video and decoded-audio events add none.
		waitUntil("the events", () -> events.size() == 4);
		byte[] pcm = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// The audio info above set 16 kHz, 16-bit mono output. onRawAudio returns 1, and the 8
		// bytes reach the AudioTrack listener unchanged.
		assertEquals(1, LiveObs.onRawAudio(pcm, pcm.length));
		assertArrayEquals(pcm, played.toByteArray());
		assertTrue(container.getChildAt(0) instanceof GLSurfaceView);

		w.stop();
		assertFalse(NativeLive.receiving);
		assertEquals(List.of("watching", "connected", "buffering", "buffered", "stopped"), events);
	}

	@Test
	public void eachDefinitionCutsTheStreamsItHasOrIsRefused() throws Exception {
		watcher(WatchRtmp.SWITCH_PIXEL_HD).watch();
		// HD is valid, so {definition} in each of the two templates becomes _hd.
		assertEquals(List.of("rtmp://a.example/live/room1_hd", "rtmp://b.example/live/room1_hd"), urls());

		watcher(WatchRtmp.SWITCH_PIXEL_UHD).watch();
		// UHD has valid 0, so no URL list is sent to the native side.
		assertNull(NativeLive.urlList);
		// Definition 4 is refused as well, and urlList stays null.
		watcher(4).watch();
		assertNull(NativeLive.urlList);
		// events spans all three watchers: one success for HD, and a single definition failure for
		// the two refused watches together.
		assertEquals(List.of("watching", "definition failed: 当前分辨率暂不支持"), events);
	}
}
