/*
 * Checks that DeviceIdentifier's hash is the MD5 hex of the device id, subscriber id, model, brand
 * and Wi-Fi MAC address, joined in that order. It also checks that repeated calls give the same
 * hash and the same unique id, and that the unique id is the hash followed by an underscore.
 * Shadowed telephony and Wi-Fi services supply fixed values, so the test can compute the expected
 * digest itself.
 */
package com.lecloud.sdk.api.ad.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talbetec.angelwx.AppTestBase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceIdentifierTest extends AppTestBase {

	@Test
	public void theDeviceIdIsTheMd5OfTheDevicesValuesAndStaysTheSame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Other tests of this sandbox may already have built the id the class keeps.
		java.lang.reflect.Field cached = DeviceIdentifier.class.getDeclaredField("cachedUniqueId");
		cached.setAccessible(true);
		// The field is static, so it is cleared with a null target.
		cached.set(null, null);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860123456789012");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a4:5e:60:01:02:03");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

		// The same concatenation order the class is expected to hash; changing the order changes
		// the digest.
		String values = "860123456789012" + "460001234567890" + Build.MODEL + Build.BRAND + "a4:5e:60:01:02:03";
		// %032x pads the digest to 32 hex digits, because BigInteger drops leading zero bytes.
		String md5 = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest(values.getBytes(StandardCharsets.UTF_8))));
		assertEquals(md5, DeviceIdentifier.buildDeviceHash(app));
		assertEquals(md5, DeviceIdentifier.buildDeviceHash(app));
		String unique = DeviceIdentifier.getUniqueDeviceId(app);
		assertTrue(unique.startsWith(md5 + "_"));
		// A second call returns the identical unique id.
		assertEquals(unique, DeviceIdentifier.getUniqueDeviceId(app));
		assertEquals("860123456789012", DeviceInfoUtil.getImei(app));
	}
}
