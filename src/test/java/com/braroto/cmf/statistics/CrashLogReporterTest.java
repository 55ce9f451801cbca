/*
 * Checks that the crash dump reporter uploads and removes dump files only when a network is
 * connected. Before each test the singleton is cleared by reflection, two dump files with
 * different extensions are written to the player's dump folder, and the reporter is initialized.
 * network sets the active network that ConnectivityManager reports.
 */
package com.braroto.cmf.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braroto.cmf.plugin.PluginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talbetec.angelwx.AppTestBase;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CrashLogReporterTest extends AppTestBase {
	private Application app;
	private File dumps;

	@Before
	public void makeDumps() throws Exception {
		Field f = CrashLogReporter.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		dumps = new File(PluginManager.getLecPlayerDmpLogPath(app));
		dumps.mkdirs();
		for (String name : new String[] { "1700000000.dmp", "1700000100.core" }) {
			try (FileWriter w = new FileWriter(new File(dumps, name))) {
				w.write("dump " + name);
			}
		}
		CrashLogReporter.doInit(app);
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	@Test
	public void onWifiEachDumpIsUploadedWithItsQueryAndDeleted() {
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(CrashLogReporter.getInstance().startReportTask());
		// Waiting until the folder is empty shows that every dump was deleted after its upload.
		waitUntil("the dumps deleted", () -> dumps.list().length == 0);

		Set<String> descriptions = new HashSet<>();
		for (JsonElement e : server.list("crashUploads")) {
			JsonObject upload = e.getAsJsonObject();
			// Each upload is sent with act pf, and the descriptions collected must be exactly dmp
			// and core, matching the two file extensions.
			assertEquals("pf", upload.get("act").getAsString());
			descriptions.add(upload.get("cdesc").getAsString());
		}
		assertEquals(Set.of("dmp", "core"), descriptions);
	}

	@Test
	public void withNoNetworkTheDumpsAreLeftAlone() {
		network(null);
		// With no active network, startReportTask returns false and leaves both files and the
		// server untouched.
		assertFalse(CrashLogReporter.getInstance().startReportTask());
		assertEquals(2, dumps.list().length);
		assertEquals(0, server.list("crashUploads").size());
	}
}
