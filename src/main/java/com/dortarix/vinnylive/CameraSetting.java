/*
 * Turns the screen rotation into degrees, and combines a degree value with the camera sensor's
 * mounting angle to get the preview rotation.
 */
package com.dortarix.vinnylive;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 摄像头方向与参数支持的判断
 */
public class CameraSetting {

	// 屏幕当前旋转角度：0、90、180、270
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	// 预览需要顺时针旋转的角度，前置摄像头按镜像补偿
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front lens: orientation 270 with the screen at 0 gives (360 - 270) % 360 = 90; the
			// outer % 360 turns a zero sum into 0 instead of 360.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back lens: orientation 90 with the screen at 90 gives 0; adding 360 keeps the difference
		// non-negative.
		return (info.orientation - degrees + 360) % 360;
	}

	public static boolean isSupported(String value, List<String> supported) {
		return supported != null && supported.indexOf(value) >= 0;
	}
}
