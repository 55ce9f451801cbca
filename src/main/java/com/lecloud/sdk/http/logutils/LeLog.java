/*
 * Routes SDK log calls either straight to Android logcat or, in console-plus-file mode, to logcat
 * under the shared tag "LeFileLogger" and also to a static LeFileLogger that writes to files.
 * Every message gets a thread name and id prefix, and "<br>" markers become newlines only in the
 * logcat copy, while the file logger receives the text as given. The public "Print" variants
 * choose file mode and the plain variants choose console-only. Helper methods also collect log
 * text for export: a header with SDK version, device, brand and Android level, followed by either
 * a file's contents or filtered logcat lines.
 */
package com.lecloud.sdk.http.logutils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.lecloud.sdk.http.httputils.DataUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

@TargetApi(Build.VERSION_CODES.DONUT)
public class LeLog {
	private static String versionName = "4.4";
	/**
	 * In file mode, tags in this set go only to the file logger and are not echoed to logcat; the
	 * set starts with "console".
	 */
	private static Set<String> filterTag = new HashSet<String>();
	/**
	 * Created once in the static block and shared by all callers; clearLog checks it for null, but
	 * the logging methods use it directly.
	 */
	private static LeFileLogger fileLog;

	static {
		filterTag.add("console");
		fileLog = new LeFileLogger();
	}

	/**
	 * 清空logcate日志
	 */
	public static void clearLogCate() {
		try {
			// Runs logcat with -c to empty the device log buffer; any failure, such as the command
			// being unavailable, is printed and ignored.
			Runtime.getRuntime().exec("logcat -c");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空sdk日志
	 */
	public static void clearLog() {
		if (fileLog != null) {
			fileLog.freeLogFolder();
		}
	}

	/**
	 * 读取sdcard文件夹中的文件
	 */
	public static String readFileSdcardFile(String filePath) throws IOException {
		// Stays empty if the file cannot be opened or read, so the result is then only the header.
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(filePath);
			// The buffer is sized from available(), and a single read call fills it.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder("");

		String sdk = "播放器sdk版本:" + versionName;
		String devices = "设备名称:" + DataUtils.getDeviceName();
		String brand = "设备品牌:" + DataUtils.getBrandName();
		String android = "android版本:" + Build.VERSION.SDK_INT;
		sb.append("===============================================================\n");// 分割线
		sb.append(sdk).append("\n");
		sb.append(devices).append("\n");
		sb.append(brand).append("\n");
		sb.append(android).append("\n");
		// The file contents follow the separator and the four header lines, whose first line
		// carries the version "4.4".
		sb.append(res);
		return sb.toString();
	}

	/**
	 * 获取当前播放器sdk的日志和logcate的日志。
	 */
	public static String getCurrentLog() {
		StringBuilder sb = new StringBuilder("");

		String sdk = "播放器sdk版本:" + versionName;
		String devices = "设备名称:" + DataUtils.getDeviceName();
		String brand = "设备品牌:" + DataUtils.getBrandName();
		String android = "android版本:" + Build.VERSION.SDK_INT;
		sb.append("===============================================================\n");// 分割线
		sb.append(sdk).append("\n");
		sb.append(devices).append("\n");
		sb.append(brand).append("\n");
		sb.append(android).append("\n");

		// "logcat -d" dumps the current buffer and exits, "-v time" adds timestamps, and "-s"
		// keeps only the listed tags, including "LeFileLogger", which the file-mode methods use
		// for their logcat copies.
		try {
			List<String> allCommand = new ArrayList<String>();
			allCommand.add("logcat");
			allCommand.add("-d");
			allCommand.add("-v");
			allCommand.add("time");
			allCommand.add("-s");
			allCommand.add("cdelog");
			allCommand.add("LeFileLogger");
			allCommand.add("LECMediaPlayer");
			allCommand.add("LetvPlayer.java");
			allCommand.add("LecPlayerPlus.java");
			Process process = Runtime.getRuntime().exec(allCommand.toArray(new String[allCommand.size()]));
			// Reads the command's standard output line by line, with a 20480-character buffer,
			// until the stream ends.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 20480);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			bufferedReader.close();
			process.destroy();
			// The closing separator is appended only when the dump succeeds; after an IOException
			// the result ends right after the header.
			sb.append("===============================================================\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public enum LeLogMode {
		KLogConsoleOnly, KLogConsoleFile
	}

	/**
	 * Gives, for example, "[main-1]" for a thread named "main" with id 1.
	 */
	public static String getPrefix() {
		return "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]";
	}

	/**
	 * It walks the getCause() chain, and a null throwable also yields ""; otherwise it returns the
	 * full printed trace, including the trace's causes.
	 */
	public static String getStackTraceString(Throwable throwable) {
		// Returns an empty string when the cause chain contains an UnknownHostException.
		if (throwable == null) {
			return "";
		} else {
			for (Throwable t = throwable; t != null; t = t.getCause()) {
				if (t instanceof UnknownHostException) {
					return "";
				}
			}
		} // end else
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, false);
		throwable.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Console-only output: the trace text follows a newline, so a null cause leaves the message
	 * ending in "\n".
	 */
	public static void e(String tag, String msg, Throwable cause) {
		e(LeLogMode.KLogConsoleOnly, tag, msg + "\n" + getStackTraceString(cause));
	}

	private static void e(LeLogMode logMode, String tag, String msg, Throwable cause) {
		e(logMode, tag, msg + "\n" + getStackTraceString(cause));
	}

	public static void ePrint(String tag, String msg) {
		e(LeLogMode.KLogConsoleFile, tag, msg);
	}

	public static void ePrint(String tag, String msg, Throwable cause) {
		e(LeLogMode.KLogConsoleFile, tag, msg, cause);
	}

	/**
	 * 输出
	 */
	public static String shenshou = "<br>" 
						+ "  ┃＼╭╭╭╭╭／┃<br>" 
						+ "  ┃　　　　　　　┃ 　<br>" 
						+ "  ┃　　　━　　　┃<br>" 
						+ "  ┃　┳┛　┗┳　┃糟糕，憋不住拉出来了啦～<br>" 
						+ "  ┃　　　　　　　┃<br> "
						+ " ┃　  ╰┬┬┬╯　 ┃<br> "
						+ " ┃　　 ╰—╯　  ┃ <br> " 
						+ " ┗━┓　　　┏━┛<br>" 
						+ "　　  ┃　　　┃　　<br> "
						+ "　　 ┃　　　┃ <br>" 
						+ "　　  ┃　　　┗━━━┓ <br>" 
						+ "　　  ┃　　　　　　　┣━━━━┓ <br>" 
						+ "　　  ┃　　　　　　　┏━━━━┛ 　　◢<br> " 
						+ "　　 ┗┓┓┏━┳┓┏┛ 　　　　　　◢◤◢◣<br>"
						+ "　　 　 ┃┫┫　┃┫┫ 　　　　　　◢◣◢◤█◣<br> " 
						+ "　　 　┗┻┛　┗┻┛ 　　　　　◢█◢◣◥◣█◣<br> ";

	/**
	 * Prepends the art block and the thread prefix. Logcat gets newlines in place of "<br>", the
	 * file logger gets the raw "<br>" text, and filterTag is not consulted.
	 */
	public static void ePringShenShou(String tag, String msg) {
		String string = shenshou + getPrefix() + msg;
		Log.e(tag, string.replaceAll("<br>", "\n"));
		fileLog.e(tag, string);
	}

	/**
	 * All the error paths meet here, and the thread prefix is added only at this point, so callers
	 * pass raw messages. In file mode the logcat line reads, for example,
	 * "[ERROR][net][main-1]msg" under the tag LeFileLogger.
	 */
	private static void e(LeLogMode logMode, String tag, String msg) {
		msg = getPrefix() + msg;
		if (LeLogMode.KLogConsoleFile == logMode) {
			if (!filterTag.contains(tag)) {
				Log.e("LeFileLogger", "[ERROR][" + tag + "]" + msg.replaceAll("<br>", "\n"));
			}
			fileLog.e(tag, msg);
		} else {
			Log.e(tag, msg.replaceAll("<br>", "\n"));
		}
	}

	public static void d(String tag, String msg) {
		d(LeLogMode.KLogConsoleOnly, tag, msg);
	}

	public static void dPrint(String tag, String msg) {
		d(LeLogMode.KLogConsoleFile, tag, msg);
	}

	private static void d(LeLogMode logMode, String tag, String msg) {
		msg = getPrefix() + msg;
		if (LeLogMode.KLogConsoleFile == logMode) {
			if (!filterTag.contains(tag)) {
				Log.d("LeFileLogger", "[DEBUG][" + tag + "]" + msg.replaceAll("<br>", "\n"));
			}
			fileLog.d(tag, msg);
		} else {
			Log.d(tag, msg.replaceAll("<br>", "\n"));
		}
	}

	public static void i(String tag, String msg) {
		d(LeLogMode.KLogConsoleOnly, tag, msg);
	}

	public static void iPrint(String tag, String msg) {
		i(LeLogMode.KLogConsoleFile, tag, msg);
	}

	private static void i(LeLogMode logMode, String tag, String msg) {
		msg = getPrefix() + msg;
		if (LeLogMode.KLogConsoleFile == logMode) {
			if (!filterTag.contains(tag)) {
				Log.i("LeFileLogger", "[INFO][" + tag + "]" + msg.replaceAll("<br>", "\n"));
			}
			fileLog.i(tag, msg);
		} else {
			Log.i(tag, msg.replaceAll("<br>", "\n"));
		}
	}

	/**
	 * Builds one text from every frame of the current thread's stack, each indented by four
	 * spaces, and logs it at debug level in the given mode.
	 */
	public static void logStackTrace(LeLogMode logMode, String tag, String msgAddition) {
		StringBuilder buf = new StringBuilder(getPrefix() + msgAddition + " stacktrace:" + "\n");
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		for (StackTraceElement a : traces) {
			buf.append("    " + a + "\n");
		}

		LeLog.d(logMode, tag, buf.toString());
	}

	/**
	 * Delegates to the file logger's check-and-free routine for its log files.
	 */
	public static void freeLogFiles() {
		fileLog.checkAndFreeLogFiles();
	}
}
