/*
 * Checks LogReporter's upload flows against the test server provided by AppTestBase. Each test
 * clears the reporter's singleton, writes small log files under the app's files directory, and
 * initializes the reporter with those folders, an app id and a user id. The tests cover a user
 * upload from start to finish, a start with no log folder, a start followed at once by a stop, and
 * an internal upload whose next run is triggered through the shadowed alarm manager. The listener
 * records callbacks as strings in events and progress values in progress, so their order and
 * content can be compared.
 */
package com.braroto.cmf.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.lecloud.uploadservice.UploadStatusListener;
import com.talbetec.angelwx.AppTestBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LogReporterTest extends AppTestBase {
	/**
	 * Callbacks in arrival order, such as "help <number>", "error <code>", "completed" or
	 * "cancelled".
	 */
	private final List<String> events = new ArrayList<>();
	private final List<Integer> progress = new ArrayList<>();
	private final UploadStatusListener listener = new UploadStatusListener() {
		public void onGetHelpNumber(String id, String helpNumber) {
			events.add("help " + helpNumber);
		}

		public void onProgress(String id, int p) {
			progress.add(p);
		}

		public void onError(String id, int code, String msg) {
			events.add("error " + code);
		}

		public void onCompleted(String id) {
			events.add("completed");
		}

		public void onCancelled(String id) {
			events.add("cancelled");
		}
	};
	private Application app;

	@Before
	public void resetReporter() throws Exception {
		// Clearing the static singleton by reflection gives each test a fresh reporter, so init
		// runs again with that test's parameters.
		Field f = LogReporter.class.getDeclaredField("sSingleton");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates logs/<name> under the files directory with one single-line file per given name, and
	 * returns the folder path for use in OTHER_LOG_DIRS.
	 */
	private String logDir(String name, String... files) throws Exception {
		File dir = new File(app.getFilesDir(), "logs/" + name);
		dir.mkdirs();
		for (String f : files) {
			try (FileWriter w = new FileWriter(new File(dir, f))) {
				w.write("log line of " + f);
			}
		}
		return dir.getPath();
	}

	private void init(String dirs) {
		HashMap<String, String> params = new HashMap<>();
		// With null no folder key is set; this is the case in uploadWithNoLogFolderReportsError1.
		if (dirs != null) {
			params.put(LogReporter.OTHER_LOG_DIRS, dirs);
		}
		params.put("app_id", "800");
		params.put("uid", "u1");
		LogReporter.init(app, params);
	}

	/** The requests the reporter still tracks. */
	private static Map<?, ?> requests() throws Exception {
		// Read by reflection to check that the reporter drops its tracked request once an upload
		// ends or is stopped.
		Field f = LogReporter.class.getDeclaredField("mReportRequestMap");
		f.setAccessible(true);
		return (Map<?, ?>) f.get(LogReporter.getInstance());
	}

	private static Set<String> zipEntries(JsonObject upload) throws Exception {
		Set<String> names = new HashSet<>();
		// The server keeps the uploaded zip base64-encoded in its file field; this decodes it and
		// collects the entry names.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(upload.get("file").getAsString())))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void userUploadOfTwoLogFoldersGetsAHelpNumberAndTheServerHoldsTheirZip() throws Exception {
		// Two folders joined with a comma; the zip entries are expected to be named by folder and
		// file, as in player/a.log.
		init(logDir("player", "a.log", "b.log") + "," + logDir("app", "c.log"));
		String id = LogReporter.getInstance().startUpload(false, "13800000001", "播放卡顿", listener);
		waitUntil("completion", () -> events.contains("completed"));

		JsonObject session = server.list("logSessions").get(0).getAsJsonObject();
		String help = session.get("sessionId").getAsString();
		// The help number given to the listener must equal the session id the server created, and
		// must arrive before completion.
		assertEquals(List.of("help " + help, "completed"), events);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertEquals("13800000001", session.get("contact").getAsString());
		assertEquals("播放卡顿", session.get("remarks").getAsString());
		JsonObject open = server.list("cdeSupport").get(0).getAsJsonObject();
		assertEquals(help, open.get("sessionId").getAsString());
		assertEquals("播放卡顿", open.get("remarks").getAsString());
		JsonObject upload = server.list("logUploads").get(0).getAsJsonObject();
		assertEquals(help, upload.get("sessionid").getAsString());
		assertEquals("800", upload.get("appid").getAsString());
		// The uploaded file name must end with an underscore, the help number and .zip.
		assertTrue(upload.get("name").getAsString().endsWith("_" + help + ".zip"));
		assertEquals(Set.of("player/a.log", "player/b.log", "app/c.log"), zipEntries(upload));
		// The id returned by startUpload is 32 characters long.
		assertEquals(32, id.length());
		assertTrue(requests().isEmpty());
	}

	@Test
	public void uploadWithNoLogFolderReportsError1() {
		init(null);
		// Without any log folder, startUpload returns null, reports error code 1 and never opens a
		// session on the server.
		assertNull(LogReporter.getInstance().startUpload(false, "", "", listener));
		assertEquals(List.of("error 1"), events);
		assertEquals(0, server.list("logSessions").size());
	}

	@Test
	public void stopUploadCancelsIt() throws Exception {
		init(logDir("player", "a.log"));
		LogReporter reporter = LogReporter.getInstance();
		// The stop follows the start directly, before the background upload can finish.
		reporter.stopUpload(reporter.startUpload(false, "", "", listener));
		waitUntil("the cancel", () -> events.contains("cancelled"));
		assertTrue(!events.contains("completed"));
		assertEquals(0, server.list("logUploads").size());
		assertTrue(requests().isEmpty());
	}

	@Test
	public void internalUploadAsksTheLogTaskAndItsRitSchedulesTheNext() throws Exception {
		init(logDir("player", "a.log"));
		// An internal upload is started with no contact and no listener.
		LogReporter.getInstance().startUpload(true, null, "定时上报", null);
		waitUntil("the upload", () -> server.list("logUploads").size() == 1);
		// The session of an internal upload carries task id 7.
		assertEquals(7, server.list("logSessions").get(0).getAsJsonObject().get("taskid").getAsInt());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The next run is scheduled 600 seconds after the current elapsed realtime; sending the
		// alarm's PendingIntent fires it at once.
		assertEquals(SystemClock.elapsedRealtime() + 600 * 1000, alarm.getTriggerAtMs());
		alarm.operation.send();
		waitUntil("the next upload", () -> server.list("logUploads").size() == 2);
		// The second session also carries task id 7.
		assertEquals(7, server.list("logSessions").get(1).getAsJsonObject().get("taskid").getAsInt());
	}
}
