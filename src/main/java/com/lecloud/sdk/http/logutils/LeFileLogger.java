/*
 * Appends leveled log lines as HTML paragraphs to size-capped files, kept in one folder per day
 * inside an app-specific lelog directory on external storage, or on the data directory when none
 * is mounted. The d, e, i, w and v methods hand each message to one background thread, so writes
 * happen one at a time and in call order. Before each write that thread runs freeSpace, which can
 * delete the whole log root when storage runs low, or trim old folders and files when the logs
 * pass 8 MB. getAvailableFile picks the file to append to, and getPostFile picks the
 * lowest-numbered file of today. The static applicationContext must be set before logging for the
 * path to include the package name.
 */
package com.lecloud.sdk.http.logutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LeFileLogger{

	private static final long MB = 1024 * 1024;
	private static final long FREE_SPACE_TIMER = 1000 * 60 * 20;
	/**
	 * Total size of the log root above which checkAndFreeLogFiles starts deleting.
	 */
	private static final long LOG_LIMIT = 8 * MB;
	
	/**
	 * A single worker keeps appends from several callers from interleaving within one file.
	 */
	private ExecutorService singleThreadService = Executors.newSingleThreadExecutor();
	/**
	 * Only read in the write path: while it is null, every write first runs freeSpace.
	 */
	private Timer timer = null;

	/**
	 * Supplies the package name for getLogRoot; while it is null, logs go directly under
	 * /Android/data/.
	 */
	public static Context applicationContext = null;
	
	public static final String TAG = "LeFileLogger";
	/**
	 * Free storage below which freeSpace deletes the whole log root.
	 */
	private static final long FREE_SPACE_LIMIT = 20 * MB;


	private static final String DEBUG_COLOR = "blue";
	private static final String WARN_COLOR = "orange";
	private static final String ERROR_COLOR = "red";
	private static final String INFO_COLOR = "green";


	private static String getLogFileName(int i) {
		String logNameSource = String.valueOf(i);
		String preZero = "000";
		// Drops as many leading zeros as the number has digits, so 7 gives 007.html, 42 gives
		// 042.html and 123 gives 123.html.
		String pre = preZero.substring(logNameSource.length());
		logNameSource = pre + logNameSource;
		return logNameSource + ".html";
	}


	/**
	 * 删除file文件或者删除file目录，及目录下所有文件
	 * 
	 * @param file
	 */
	private static void deleteFile(File file) {
		if (file == null) {
			return;
		}

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				if (files != null) {
					for (File f : files) {
						// Children go first because File.delete cannot remove a non-empty
						// directory.
						deleteFile(f);
					}
				}
				file.delete();
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Sums file lengths recursively; a null argument or an unlistable directory counts as 0, and a
	 * plain file counts as its own length.
	 */
	private static long getDirSize(File dir) {
		if (dir == null) {
			return 0;
		}

		if (!dir.isDirectory()) {
			return dir.length();
		}

		long dirSize = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			dirSize += getDirSize(file); // 递归调用继续统计
		}
		return dirSize;
	}

	private static String getSpecifiedDayBefore(String specifiedDay, int before) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyyMMdd").parse(specifiedDay);
		} catch (ParseException e) {
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// Relies on the lenient Calendar: day 1 minus 1 gives day 0, which rolls back to the last
		// day of the previous month.
		c.set(Calendar.DATE, day - before);

		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private static File getStorageDir() {
		File sdDirRoot;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDirRoot = Environment.getExternalStorageDirectory();
		} else {
			sdDirRoot = Environment.getDataDirectory();
		}

		return sdDirRoot;
	}

	private static void getSortedFileListByName(List<File> listFile) {
		Collections.sort(listFile, new Comparator<File>() {
			@Override
			public int compare(File fa, File fb) {
				// Compares names in reverse, so the list is ordered from highest to lowest index,
				// e.g. 002.html, 001.html, 000.html; this holds because names are zero-padded to
				// equal width.
				return fb.getName().compareTo(fa.getName());
			}
		});
	}

	@SuppressLint("NewApi")
	private static long getCurrentAvailabeSpace() {
		StatFs statfs = new StatFs(getStorageDir().getPath());
		// getAvailableBytes exists from API 18 on; below that, the block count is cast to long
		// before multiplying so large volumes do not overflow int.
		if (Build.VERSION.SDK_INT >= 18) {
			return statfs.getAvailableBytes();
		} else {
			return (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
		}

	}

	private String getLevelName(String level) {
		if (level.equals(INFO_COLOR)) {
			return "[INFO]";
		}else if(level.equals(ERROR_COLOR)){
			return "[ERROR]";
		} else if(level.equals(WARN_COLOR)){
			return "[WARN]";
		}
		return "[DEBUG]";
	}

	void d(String tag, String msg) {
		startThreadService(DEBUG_COLOR, tag, msg);
	}

	void e(String tag, String msg) {
		startThreadService(ERROR_COLOR, tag, msg);
	}

	void i(String tag, String msg) {
		startThreadService(INFO_COLOR, tag, msg);
	}

	void w(String tag, String msg) {
		startThreadService(WARN_COLOR, tag, msg);
	}

	void v(String tag, String msg) {
		startThreadService(INFO_COLOR, tag, msg);
	}

	private void startThreadService(String color, String tag, String msg) {
		File logRoot = getLogRoot();
		if (logRoot != null && logRoot.exists()) {
			// The root check runs on the caller's thread and is repeated inside the task, because
			// the directory can be deleted between the two.
			singleThreadService.execute(getWriterRunnable(color, tag, msg));
		}

	}

	private Runnable getWriterRunnable(final String color, final String tag, final String msg) {
		return new Runnable() {
			@Override
			public void run() {
				try {

					File logRoot = getLogRoot();
					if (logRoot == null || !logRoot.exists()) {
						return;
					}

					// While timer is null, every write runs freeSpace first, and the message is
					// dropped if it reports too little room.
					if (timer == null && !freeSpace()) {
						return;
					}

					File logFile = getAvailableFile();

					FileOutputStream fos = null;
					if (logFile == null) {
						return;
					}

					boolean isNewFile = false;
					if (!logFile.exists()) {
						try {
							logFile.createNewFile();
							// The HTML header is written only when this task created the file, so
							// appends to an existing file never repeat it.
							isNewFile = true;
						} catch (IOException e1) {
						}
					}
					// Failures of createNewFile are swallowed above, so existence is checked again
					// before opening.
					if (!logFile.exists()) {
						return;
					}

					try {
						// Opened in append mode and closed in finally after each message, so no
						// stream stays open between writes.
						fos = new FileOutputStream(logFile, true);
						if (isNewFile) {
							String header = "<header>" + "<meta http-equiv=" + '"' + "Content-Type" + '"'
									+ " content=" + '"' + "text/html; charset=UTF-8" + "\">";
							header += "</header>";
							fos.write(header.getBytes());
						}

						Date date = new Date();
						String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(date);

						// Angle brackets are escaped so a message cannot break the HTML, except
						// "<br>", which is restored as a line break; spaces become &nbsp;.
						String newMsg = "[" + tag + "]" + msg.replaceAll(">", "&gt;");
						newMsg = newMsg.replaceAll("<", "&lt;");
						newMsg = newMsg.replaceAll("&lt;br&gt;", "<br>");
						newMsg = newMsg.replaceAll(" ", "&nbsp;");

						String content = "<p><font color" + " =" + '"' + color + '"' + ">" + dateStr + " " + newMsg
								+ "</p>";
						fos.write(content.getBytes());
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}

				} catch (Exception e) {
					return;
				}
			}
		};
	}

	/**
	 * Returns the file for today's next write without creating it. Stale day folders are pruned
	 * first, then the highest-numbered file is reused until it reaches 1 MB, after which the next
	 * index is returned, e.g. 003.html at 1 MB leads to 004.html; an empty folder gives 000.html.
	 */
	public static File getAvailableFile() {

		File logRoot = getLogRoot();
		if (logRoot == null || !logRoot.exists()) {
			return null;
		}

		Date date = new Date();
		String strFileName = new SimpleDateFormat("yyyyMMdd").format(date);
		removeOldFolders();
		File logFolder = getLogFolder();

		File[] files = logFolder.listFiles();
		int index = 0;
		String strLogFileName = " ";
		if (files != null && files.length > 0) {
			List<File> listFile = Arrays.asList(files);
			if (listFile.size() > 1) {
				getSortedFileListByName(listFile);
				files = listFile.toArray(new File[0]);
			}

			File lastFile = files[0];
			String fileName = lastFile.getName();
			fileName = fileName.substring(0, fileName.indexOf("."));

			try {
				// A name that is not a number falls back to index 0.
				index = Integer.parseInt(fileName);
			} catch (Exception e) {
				index = 0;
			}
			if (lastFile.length() >= MB) {
				index++;
			}

		}
		strLogFileName = getLogFileName(index);
		return new File(logFolder, strLogFileName);
	}

	/**
	 * Same lookup as getAvailableFile, but it prunes no folders, never advances the index and
	 * takes the last entry of the descending list, which is today's lowest-numbered file.
	 */
	public static File getPostFile() {

		File logRoot = getLogRoot();
		if (logRoot == null || !logRoot.exists()) {
			return null;
		}

		Date date = new Date();
		String strFileName = new SimpleDateFormat("yyyyMMdd").format(date);
		File logFolder = getLogFolder();

		File[] files = logFolder.listFiles();
		int index = 0;
		String strLogFileName = " ";
		if (files != null && files.length > 0) {
			List<File> listFile = Arrays.asList(files);
			if (listFile.size() > 1) {
				getSortedFileListByName(listFile);
				files = listFile.toArray(new File[0]);
			}

			File firstFile = files[files.length - 1];
			String fileName = firstFile.getName();
			fileName = fileName.substring(0, fileName.indexOf("."));

			try {
				index = Integer.parseInt(fileName);
			} catch (Exception e) {
				index = 0;
			}

		}
		strLogFileName = getLogFileName(index);
		return new File(logFolder, strLogFileName);
	}

	/**
	 * Creates today's yyyyMMdd folder under the log root on first use, so callers can list it
	 * without a check.
	 */
	public static File getLogFolder() {
		File folder = null;
		Date date = new Date();
		String subFolder = new SimpleDateFormat("yyyyMMdd").format(date);

		File logRoot = getLogRoot();
		File supFolder = new File(logRoot, subFolder);
		if (!supFolder.exists()) {
			supFolder.mkdirs();
		}
		folder = supFolder;

		return folder;
	}

	/**
	 * Deletes the log-root subfolder named for the date beforeDay days before the given yyyyMMdd
	 * date, if it exists.
	 */
	private void removeFolderBeforeDay(String date, int beforeDay) {
		String removedDate = getSpecifiedDayBefore(date, beforeDay);
		File logRoot = getLogRoot();
		File folder = new File(logRoot, removedDate);
		if (folder.exists()) {
			deleteFile(folder);
		}

	}

	public static void removeOldFolders() {

		File logRoot = getLogRoot();
		// remove the old folder in the log root
		if (logRoot != null && logRoot.exists()) {

			Date date = new Date();
			String strCheckDate = new SimpleDateFormat("yyyyMMdd").format(date);
			String oldDateName = getSpecifiedDayBefore(strCheckDate, 1);

			File files[] = logRoot.listFiles();
			if (files == null) {
				return;
			}

			// Keeps the folders of today and yesterday. Any other directory is deleted
			// recursively, and every remaining entry goes to File.delete, which removes plain
			// files but leaves a non-empty directory in place.
			for (File file : files) {
				if (file.isDirectory() && !file.getName().contains(strCheckDate)
						&& !file.getName().contains(oldDateName)) {
					deleteFile(file);
				} else {
					file.delete();
				}
			}
		}
	}

	private boolean spaceIsAlearting() {
		long availabelSpace = getCurrentAvailabeSpace();
		if (availabelSpace < FREE_SPACE_LIMIT) {
			return true;
		}
		return false;
	}

	private boolean logSizeAlearting() {

		long size = getDirSize(getLogRoot());

		if (size > LOG_LIMIT) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false only when the log root is missing, or when free storage is still below 20 MB
	 * after the whole root was deleted. Otherwise, with enough room, it trims by log size and
	 * returns true.
	 */
	boolean freeSpace() {

		File logRoot = getLogRoot();
		if (logRoot == null || !logRoot.exists()) {
			return false;
		}

		if (spaceIsAlearting()) {
			Log.w(TAG, "there is no availabe free space and try to free space");
			// Deleting the root removes every day's logs, today's included.
			freeLogFolder();
			if (spaceIsAlearting()) {
				return false;
			}

		} else {
			checkAndFreeLogFiles();
		}
		return true;

	}

	public void freeLogFolder() {
		File folder = getLogRoot();
		deleteFile(folder);
	}

	private void freeOldFolders() {
		Date date = new Date();
		String strCheckDate = new SimpleDateFormat("yyyyMMdd").format(date);
		File logRoot = getLogRoot();
		File files[] = logRoot.listFiles();
		for (File file : files) {

			// Unlike removeOldFolders, this keeps only today's folder, so yesterday's is deleted
			// too.
			if (file.isDirectory() && !file.getName().contains(strCheckDate)) {
				deleteFile(file);
			} else {
				file.delete();
			}
		}

	}

	private void freeOldFiles() {
		File[] files = getLogFolder().listFiles();

		if (files != null) {
			List<File> listFile = Arrays.asList(files);
			// sort the file and remove the old file in log folder and only save
			// the latest five files.
			getSortedFileListByName(listFile);
			int leastfileSize = 5;
			if (listFile.size() > leastfileSize) {
				int size = listFile.size();
				// With seven files sorted 006 down to 000, positions 5 and 6 hold 001 and 000;
				// those are deleted, leaving the five highest indexes.
				for (int i = leastfileSize; i < size; i++) {
					Log.w(TAG, "try to delete file : " + listFile.get(i).getAbsoluteFile());
					listFile.get(i).delete();
				}
			}
		}
	}

	/**
	 * Builds the storage root plus /Android/data/<package>/lelog/ and creates it if missing. The
	 * class lock stops concurrent callers from running mkdirs at the same time, and null is
	 * returned only if building the path throws.
	 */
	public static File getLogRoot() {

		String pkgInfor = "";
		if (applicationContext != null) {
			pkgInfor = "/Android/data/" + applicationContext.getPackageName();
		} else {
			pkgInfor = "/Android/data/";
		}
		String subRoot = pkgInfor + File.separator + "lelog" + File.separator;
	
		try {
			File sdDirRoot = new File(getStorageDir(), subRoot);
			synchronized(LeFileLogger.class){
				if (!sdDirRoot.exists()) {
					sdDirRoot.mkdirs();
				}
			}
			return sdDirRoot;
		} catch (Exception e1) {
			return null;
		}
	}


	void checkAndFreeLogFiles() {
		// Works in two steps, cheapest first: drop every folder except today's, and only if the
		// root is still over 8 MB, trim today's folder to its five highest-numbered files.
		if (logSizeAlearting()) {
			Log.w(TAG, "the log size is > 8M, try to free log files");

			freeOldFolders();
			Log.w(TAG, "old folders are deleted");

			if (logSizeAlearting()) {
				Log.w(TAG, "try to delete old log files");
				freeOldFiles();
			}
		}

	}

}
