/*
 * Tests the SDK's file log. mountStorage marks external storage as mounted with free space, builds
 * a VodMediaData so the SDK gets the app's context, and works out the day's log folder under the
 * app's external data path. One test fills the first HTML file past 1 MB and checks that later
 * messages go to a second file. The other uploads the log file and compares the copy the server
 * stored.
 */
package com.lecloud.sdk.http.logutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.lecloud.sdk.api.md.base.VodMediaData;
import com.lecloud.sdk.http.request.HttpRequest;
import com.talbetec.angelwx.AppTestBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class LeLogTest extends AppTestBase {
	private File day;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000); // about 200 MB free
		Application app = RuntimeEnvironment.getApplication();
		new VodMediaData(app); // the SDK's entry with the app's context
		// The folder is named by the current date in yyyyMMdd form.
		day = new File(storage, "Android/data/" + app.getPackageName() + "/lelog/"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private static String read(File f) {
		try {
			// A file not yet written reads as empty, so waitUntil can poll before the logger has
			// created it.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void messagesGoToTheDaysHtmlFileAndRollOverPastOneMegabyte() {
		LeLog.dPrint("LogTest", "first-message");
		// About 1.1 MB of text in one message pushes the first file past 1 MB, so the following
		// messages roll over to 001.html.
		char[] big = new char[1100 * 1024];
		Arrays.fill(big, 'x');
		LeLog.ePrint("LogTest", new String(big));
		LeLog.iPrint("LogTest", "second-file");
		LeLog.dPrint("LogTest", "still-writing");
		File second = new File(day, "001.html");
		// Writes happen asynchronously, so the test waits for the last message before reading
		// either file.
		waitUntil("the fourth message written", () -> read(second).contains("still-writing"));

		String first = read(new File(day, "000.html"));
		assertTrue(first.startsWith("<header><meta http-equiv=\"Content-Type\""));
		// Each level gets its own colour: the debug line is blue and the info line is green.
		assertTrue(first.contains("<font color =\"blue\">"));
		assertTrue(first.contains("[LogTest]") && first.contains("first-message"));
		assertTrue(new File(day, "000.html").length() > 1024 * 1024);
		assertTrue(read(second).contains("<font color =\"green\">"));
		assertTrue(read(second).contains("second-file"));
		// Exactly two files: the large message stays in 000.html and no third file is started.
		assertEquals(2, day.list().length);
	}

	@Test
	public void anUploadedLogFileIsKeptByTheServer() throws Exception {
		LeLog.iPrint("LogTest", "to-upload");
		File log = new File(day, "000.html");
		waitUntil("the message written", () -> read(log).contains("to-upload"));

		FileUploadModel model = new FileUploadModel();
		model.setUuid("uu800001");
		model.setStreamname("live-1");
		model.setTime(1700000000000L);
		// getPostFile gives the file to send; its content is expected to match 000.html.
		model.setLogPath(LeFileLogger.getPostFile().getPath());
		UploadLogFileRequest request = new UploadLogFileRequest(model);
		Object[] result = new Object[1];
		request.setOnResultListener((HttpRequest r, Object data) -> result[0] = data);
		request.executeOnPoolExecutor();
		waitUntil("the upload's reply", () -> result[0] != null);

		assertEquals(200, request.getStatusCode());
		JsonObject stored = server.list("sdkLogUploads").get(0).getAsJsonObject();
		assertEquals("uu800001", stored.get("uuid").getAsString());
		assertEquals("live-1", stored.get("streamname").getAsString());
		assertEquals("1700000000000", stored.get("time").getAsString());
		// The server keeps the file Base64-encoded, and decoding it must give the log file's text
		// exactly.
		assertEquals(read(log), new String(Base64.getDecoder().decode(stored.get("file").getAsString()), StandardCharsets.UTF_8));
	}
}
