/*
 * Loads images for display in two steps that callers chain: getSmallBitmap decodes a file at
 * reduced size, and loadBitmap then rotates that result to match the orientation tag stored in the
 * same file.
 */
package com.talbetec.angelwx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片读取：按屏幕大小缩小读入，并按照片的拍摄方向摆正
 */
public class BitmapHolder {
	/** 读入后长边不超过这个像素数 */
	private static final int MAX_SIDE = 800;

	/** 缩小读入path的图片，读不出时为null */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The divisor doubles until the longer side fits MAX_SIDE. For a 4000 by 3000 photo the
		// loop tries 4000, 2000 and 1000, and stops at sample 8, giving about 500 by 375.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按path照片记下的方向把bitmap转正 */
	public static Bitmap loadBitmap(Bitmap bitmap, String path) {
		int degrees = 0;
		try {
			// Only the three plain rotation values change degrees; flipped orientations, a missing
			// tag and an IOException all leave 0, and the bitmap comes back unchanged.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Returns a new rotated bitmap and leaves the passed-in bitmap to the caller.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
