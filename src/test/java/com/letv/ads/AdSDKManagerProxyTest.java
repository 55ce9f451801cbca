/*
 * Checks that AdSDKManagerProxy and PatchAdInteractProxy pass calls to the plugin's AdSDKManager
 * and PatchAdInteract singletons and return their answers. It also checks that AdElement's
 * converters accept both named and numeric codes.
 */
package com.letv.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.letv.adsdk.AdSDKManager;
import com.letv.adsdk.PatchAdInteract;
import com.letv.ads.bean.AdElement;
import com.letv.ads.bean.AdElementMime;
import com.letv.ads.client.ClientInPlayerFunction;
import com.talbetec.angelwx.AppTestBase;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdSDKManagerProxyTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theProxiesForwardEachCallToThePluginAndHandBackItsAnswer() {
		AdSDKManagerProxy ads = AdSDKManagerProxy.getInstance(app);
		// The flag is set and read back twice with opposite values, so a proxy returning a
		// constant would fail.
		ads.setShowAd(true);
		assertTrue(ads.isShowAd());
		ads.setShowAd(false);
		assertFalse(ads.isShowAd());
		AdElementMime ad = new AdElementMime();
		ad.clickThrough = "http://ad.adcdn.example/landing.html";
		// For this ad, the combined click-through is expected to equal its own click-through.
		assertEquals(ad.clickThrough, ads.getClickThroughCombine(ad));
		// assertSame: the proxy returns the plugin's own listener instance.
		assertSame(AdSDKManager.getInstance(app).getAdEventListener(), ads.getAdEventListener());

		// An empty implementation; only its identity is checked.
		ClientInPlayerFunction player = new ClientInPlayerFunction() {
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("vid", "1001");
		PatchAdInteractProxy patch = PatchAdInteractProxy.getInstance(app);
		patch.setADClientFunction(player);
		patch.setAdParameter(app, params);
		// The plugin's fields hold the very objects passed through the proxy.
		assertSame(player, PatchAdInteract.getInstance(app).clientFunction);
		assertEquals("1001", PatchAdInteract.getInstance(app).adParameter.get("vid"));
	}

	@Test
	public void oldAndNewProtocolCodesConvertAlike() {
		assertEquals(AdElement.AdLocationType.RIGHT_TOP, AdElement.convertAdLocation("right_top"));
		// A numeric string converts to its number, here 12.
		assertEquals(12, AdElement.convertAdLocation("12"));
		// An unrecognised name falls back to DEFAULT.
		assertEquals(AdElement.AdLocationType.DEFAULT, AdElement.convertAdLocation("upside"));
		assertEquals(AdElement.AdAnimationType.FADING, AdElement.convertAnimationType("Fading"));
		// With first argument 2, the name qrcode gives QRCODE. An unknown name with 6 gives PAUSE,
		// and a null name with 5 gives PREROLL. With first argument 9, the result is DEFAULT.
		assertEquals(AdElement.AdCommonType.COMMON_QRCODE, AdElement.convertADCommonType(2, 0, "qrcode"));
		assertEquals(AdElement.AdCommonType.COMMON_PAUSE, AdElement.convertADCommonType(2, 6, "unknown"));
		assertEquals(AdElement.AdCommonType.COMMON_PREROLL, AdElement.convertADCommonType(2, 5, null));
		assertEquals(AdElement.AdCommonType.COMMON_DEFAULT, AdElement.convertADCommonType(9, 5, ""));
	}
}
