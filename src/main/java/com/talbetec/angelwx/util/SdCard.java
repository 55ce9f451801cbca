/*
 * Lazily creates one shared instance, whose GetSdPath returns the absolute path of the external
 * storage root.
 */
package com.talbetec.angelwx.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡：拍照、头像和二维码图片存放的目录
 */
public class SdCard {
	private static SdCard instance;

	/**
	 * Synchronized so that two threads asking at the same moment still get a single instance.
	 */
	public static synchronized SdCard getInstance() {
		if (instance == null) {
			instance = new SdCard();
		}
		return instance;
	}

	/** 存储卡根目录的路径（不存在时先建好） */
	public String GetSdPath() {
		File dir = Environment.getExternalStorageDirectory();
		// Has no effect when the directory already exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
