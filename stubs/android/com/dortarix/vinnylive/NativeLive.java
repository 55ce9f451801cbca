/*
 * Stand-in for the native streaming library behind NativeLive (JNI: it encodes and publishes, and
 * receives and decodes RTMP streams), which can't be had here. It takes what it is given, keeps
 * counts and the last frame, parameters and URL list, and answers success; it sends, receives and
 * decodes nothing, so it raises no events of its own (a run or a test plays the native side
 * through the static LiveObs callbacks).
 */
package com.dortarix.vinnylive;

public class NativeLive {
	public static int liveType = -1;
	public static boolean debug;
	public static int observers;
	public static String param;
	public static String urlList;
	public static boolean receiving;
	public static int videoFrames;
	public static byte[] lastVideo;
	public static int lastVideoCamera = -1;
	public static long lastVideoTs;
	public static int audioFrames;
	public static byte[] lastAudio;

	public static synchronized int CreateDortarixLive(int type) {
		liveType = type;
		return 0;
	}

	public static synchronized void EnableDebug(boolean enable) {
		debug = enable;
	}

	public static synchronized void AddObs() {
		observers++;
	}

	public static synchronized int SetParam(String json) {
		param = json;
		return 0;
	}

	public static synchronized int StartRecv(String urls) {
		urlList = urls;
		receiving = true;
		return 0;
	}

	public static synchronized int StopRecv() {
		receiving = false;
		return 0;
	}

	public static synchronized void PushVideoData(byte[] data, int camera, long timeStamp) {
		videoFrames++;
		lastVideo = data.clone();
		lastVideoCamera = camera;
		lastVideoTs = timeStamp;
	}

	public static synchronized void PushAudioData(byte[] data, int len) {
		audioFrames++;
		lastAudio = java.util.Arrays.copyOf(data, len);
	}

	/** Milliseconds of stream held in the buffer: nothing is received here, so none. */
	public static synchronized int GetRealityBufferTime() {
		return 0;
	}
}
