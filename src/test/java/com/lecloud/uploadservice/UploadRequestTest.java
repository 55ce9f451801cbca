/*
 * Covers error paths of the upload service. A log upload to a non-HTTP url and a multipart upload
 * of a missing file both return null and report their error codes through the listener. Zipping a
 * folder that holds a dangling symbolic link throws UploadException, yet leaves an archive that
 * still opens.
 */
package com.lecloud.uploadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lecloud.uploadservice.exception.UploadException;
import com.lecloud.uploadservice.utils.ZipCompressor;
import com.talbetec.angelwx.AppTestBase;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UploadRequestTest extends AppTestBase {
	/**
	 * Error codes in the order the listener received them.
	 */
	private final List<Integer> errors = new ArrayList<>();
	private final UploadStatusListener listener = new UploadStatusListener() {
		public void onGetHelpNumber(String id, String helpNumber) {
		}

		public void onProgress(String id, int progress) {
		}

		public void onError(String id, int code, String msg) {
			errors.add(code);
		}

		public void onCompleted(String id) {
		}

		public void onCancelled(String id) {
		}
	};

	@Test
	public void aUrlThatIsNotHttpAndAMissingFileAreReportedAsErrors() throws Exception {
		// The service is initialised with the app before any request is built.
		UploadService.doInit(RuntimeEnvironment.getApplication(), null);
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.log");
		try (FileWriter w = new FileWriter(log)) {
			w.write("log");
		}
		LogUploadRequest ftp = new LogUploadRequest("1", "ftp://127.0.0.1/log/upload");
		ftp.setUploadStatusListener(listener);
		// An ftp url returns no upload id and reports error 14.
		assertNull(ftp.startUpload(new String[] { log.getPath() }, new HashMap<String, String>(), "logs"));

		MultipartUploadRequest missing = new MultipartUploadRequest("2", server.url() + "/log/upload");
		missing.setUploadStatusListener(listener);
		// A path that does not exist returns null and reports error 11, so the list ends as 14
		// then 11.
		assertNull(missing.startUpload(new File(log.getParent(), "none.zip").getPath(), "none.zip", new HashMap<String, String>()));
		assertEquals(List.of(14, 11), errors);
	}

	@Test
	public void aFolderThatFailsToCompressLeavesAClosedArchive() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "a.log"))) {
			w.write("log");
		}
		// 指向已轮转走的日志的链接
		Files.createSymbolicLink(new File(dir, "latest.log").toPath(), new File(dir, "rotated.log").toPath());
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		try {
			// The link points at rotated.log, which was never created, so reading it during
			// compression throws.
			new ZipCompressor(cache.getPath(), "logs.zip").compressExe(dir.getPath());
			fail("a link to a missing log");
		} catch (UploadException e) {
			// Opening the zip succeeds only if its central directory was written, so this shows
			// the archive was finished and closed despite the failure.
			new ZipFile(new File(cache, "logs.zip")).close();
		}
	}
}
