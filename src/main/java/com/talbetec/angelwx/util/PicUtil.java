/*
 * The constructor accepts a context and an activity but stores neither and does nothing else.
 */
package com.talbetec.angelwx.util;

import android.app.Activity;
import android.content.Context;

/**
 * 图片工具：设置页打开时创建；树里没有调用它的其他方法
 */
public class PicUtil {

	public PicUtil(Context context, Activity activity) {
	}
}
