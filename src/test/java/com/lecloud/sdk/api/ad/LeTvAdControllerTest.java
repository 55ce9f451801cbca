/*
 * Tests the ad controller against the ad plugin singleton. Each test resets the plugin's static ad
 * list and its recorded events, then seeds ads through the ad helper. It builds a controller whose
 * context serves fixed video values and drives it through getAdData, adTime and clickAd. It then
 * reads back the listener's event codes, the last bundle and the plugin's events. The ad list is
 * static and the plugin is one instance per app, so resetPlugin must run before each test, or ads
 * seeded by earlier tests would be merged in too.
 */
package com.lecloud.sdk.api.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonObject;
import com.lecloud.sdk.api.ad.impl.LeTvAdController;
import com.letv.adsdk.AdSDKManager;
import com.letv.ads.bean.AdElementMime;
import com.talbetec.angelwx.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LeTvAdControllerTest extends AppTestBase {
	private static final String SPRING = "http://ad.adcdn.example/clips/spring.m3u8";
	private static final String COURSE = "http://ad.adcdn.example/clips/course.m3u8";
	private static final String VIDEO = "http://vod.cdnhost.example/video/1001.m3u8";

	/**
	 * The app instance that every controller and the plugin are built from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private AdSDKManager plugin;
	/**
	 * Event codes the controller's listener received, in order. adData checks only the first, so
	 * tests that call it more than once clear this list between calls.
	 */
	private final List<Integer> events = new ArrayList<>();
	/**
	 * Bundle from the most recent listener call; each new event overwrites it.
	 */
	private Bundle last;

	@Before
	public void resetPlugin() {
		plugin = AdSDKManager.getInstance(app);
		// The ad list is static, so clearing it here keeps each test's ads to the ones it seeds
		// itself.
		AdSDKManager.ads.clear();
		plugin.events.clear();
		plugin.phoneInfo = null;
		plugin.showAd = false;
	}

	/**
	 * Registers the ad with the plugin as well as returning it. The click-through is the media url
	 * with .m3u8 replaced by .html, so spring.m3u8 gives spring.html.
	 */
	private static AdElementMime ad(String url, int duration) {
		AdElementMime ad = new AdElementMime();
		ad.mediaFileUrl = url;
		ad.duration = duration;
		ad.clickThrough = url.replace(".m3u8", ".html");
		AdSDKManager.ads.add(ad);
		return ad;
	}

	private LeTvAdController controller() {
		// Fixed context: the video url, vid 1001 and length 600 are what later asserts compare
		// against the merge request and the plugin's last request.
		LeTvAdController c = new LeTvAdController(new ILeTvAdContext() {
			public Context getContext() { return app; }
			public String getVideoUrl() { return VIDEO; }
			public String getArkId() { return "800"; }
			public String getExt() { return ""; }
			public String getSid() { return "s1"; }
			public String getVlen() { return "600"; }
			public String getVid() { return "1001"; }
			public int getAdReqType() { return 1; }
		});
		c.setAdListener((event, bundle) -> {
			events.add(event);
			last = bundle;
		});
		return c;
	}

	/** Requests the ads and waits for the controller's event. */
	private Bundle adData(LeTvAdController c, int event) {
		Bundle b = new Bundle();
		b.putString("mark", "m1");
		c.getAdData(b);
		// The ad data arrives asynchronously, so this waits for the first listener event before
		// checking its code.
		waitUntil("ad event", () -> !events.isEmpty());
		assertEquals(event, (int) events.get(0));
		return last;
	}

	@Test
	public void initStartsThePluginWhenTheAdAssetsArePresentAndThrowsWithoutThem() throws Exception {
		Bundle b = new Bundle();
		b.putString("version_name", "2.3");
		controller().init(app, b);
		waitUntil("the plugin's init", () -> plugin.phoneInfo != null);
		assertEquals("2.3", plugin.phoneInfo.get("pv"));
		assertEquals(32, plugin.phoneInfo.get("cuid").length());
		waitUntil("the plugin's switches", () -> plugin.showAd);
		assertFalse(plugin.vip);

		// A context that serves the system's assets instead of the app's, so the SDK's ad asset
		// files are not found and init must throw.
		Context noAssets = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		try {
			controller().init(noAssets, b);
			fail("init without the ad assets");
		} catch (Exception e) {
			assertEquals("Some Assets Files are missed, please check demo app", e.getMessage());
		}
	}

	@Test
	public void getAdDataMergesThePluginsAdsIntoTheVideo() {
		AdElementMime spring = ad(SPRING, 5);
		AdElementMime course = ad(COURSE, 10);
		// Two seeded ads of 5 s and 10 s give an adDuration of 15, and the elements keep the order
		// the ads were added in.
		Bundle b = adData(controller(), 7003);
		assertEquals(80000, b.getInt("status_code"));
		assertEquals(15, b.getInt("adDuration"));
		List<?> elements = (List<?>) b.getSerializable("adElements");
		assertEquals(2, elements.size());
		assertEquals(spring, elements.get(0));
		assertEquals(course, elements.get(1));
		assertTrue(b.getString("adUrl").endsWith("/m3u8api/play?id=1"));
		// The merge request the controller sent carries the main video and one clip per ad.
		JsonObject merged = server.list("adCombines").get(0).getAsJsonObject();
		assertEquals(VIDEO, merged.get("video").getAsString());
		assertEquals(2, merged.getAsJsonArray("clips").size());
		assertEquals("1001", plugin.lastRequest.get("vid"));
	}

	@Test
	public void noAdOrNoMergedClipEndsInTheNoAdEventAndAnUnmergedClipIsLeftOut() {
		// With no ads seeded, the controller ends with event 7000 and status 80001.
		Bundle b = adData(controller(), 7000);
		assertEquals(80001, b.getInt("status_code"));

		events.clear();
		// An ad whose clip is not merged still ends in event 7003, but with status 80001.
		ad("http://ad.adcdn.example/clips/gone.m3u8", 8);
		b = adData(controller(), 7003);
		assertEquals(80001, b.getInt("status_code"));

		events.clear();
		// The list now holds gone and course. Only course's 10 s is counted and only its element
		// is returned.
		ad(COURSE, 10);
		b = adData(controller(), 7003);
		assertEquals(80000, b.getInt("status_code"));
		assertEquals(10, b.getInt("adDuration"));
		assertEquals(1, ((List<?>) b.getSerializable("adElements")).size());
	}

	@Test
	public void adTimeSendsStartAndCompleteForEachAdAndClickAdTheClick() {
		ad(SPRING, 5);
		ad(COURSE, 10);
		LeTvAdController c = controller();
		adData(c, 7003);
		// adTime takes the position in seconds across the joined ads: spring covers 0–5 and course
		// covers 5–15. So 1 starts spring, 6 completes spring and starts course, and 16 completes
		// course, which gives the expected order below.
		c.adTime(1);
		c.clickAd();
		c.adTime(6);
		c.adTime(12);
		// The last plugin event after adTime(12) is the progress event. It is saved before
		// adTime(16) adds more events.
		Message progress = plugin.events.get(plugin.events.size() - 1);
		c.adTime(16);
		List<String> sent = new ArrayList<>();
		for (Message m : plugin.events) {
			// Progress events (217) are skipped, so the list holds only the per-ad events in their
			// order.
			if (m.what != 217) {
				sent.add(m.what + " " + ((AdElementMime) m.getData().getParcelable("adInfo")).getShortPath());
			}
		}
		assertEquals(List.of("201 spring.m3u8", "102 spring.m3u8", "204 spring.m3u8", "201 course.m3u8",
				"204 course.m3u8"), sent);
		assertEquals(217, progress.what);
		// 12 s overall minus spring's 5 s puts playback 7 s into course.
		assertEquals(7, progress.getData().getInt("key_ad_current_play_progress"));
	}
}
