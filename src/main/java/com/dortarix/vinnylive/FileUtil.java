/*
 * Writes captured data to one file per instance, in the order create, append, close, and builds
 * timestamped JPEG paths in external storage. Errors are logged and not thrown, so callers see a
 * failure only in the log.
 */
package com.dortarix.vinnylive;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 直播库的文件工具：把采集的数据写入文件，生成首帧图片的保存路径
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	/** 首帧图片 */
	public static final int MEDIA_TYPE_IMAGE = 4;

	private final String mPath;
	private FileOutputStream mOut;

	public FileUtil(String path) {
		mPath = path;
	}

	// 创建(覆盖)文件并打开
	public void createFile() {
		try {
			File file = new File(mPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Opening truncates any existing file; if opening fails, mOut keeps its previous
			// value.
			mOut = new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "createFile " + mPath, e);
		}
	}

	// 追加写入 len 字节
	public void saveToFile(byte[] data, int len) {
		// Writes made before createFile or after closeFile are silently dropped.
		if (mOut == null) {
			return;
		}
		try {
			mOut.write(data, 0, len);
		} catch (IOException e) {
			Log.e(TAG, "saveToFile " + mPath, e);
		}
	}

	public void closeFile() {
		if (mOut == null) {
			return;
		}
		try {
			mOut.close();
		} catch (IOException e) {
			Log.e(TAG, "closeFile " + mPath, e);
		}
		// Cleared even when close fails, so a second close does nothing.
		mOut = null;
	}

	/**
	 * 外部存储下以应用名命名的目录中的新文件，按时间命名；未知类型返回 null
	 */
	public static File getOutputMediaFile(int type, String appName) {
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), appName);
		// A failure to create the directory is only logged; a path is still returned, and no file
		// is created here.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "failed to create directory " + dir);
		}
		// Milliseconds in the name keep calls made within the same second apart; the US locale
		// keeps the digits ASCII.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, "IMG_" + time + ".jpg");
	}

	public static String getApplicationName(Activity activity) {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}
}
