/*
 * On start, the application keeps its context in a static field for code that has no context of
 * its own, and configures the global ImageLoader. The loader's downloader passes every network
 * image URI through HttpRequest.target before the usual network fetch.
 */
package com.talbetec.angelwx.util;

import android.app.Application;
import android.content.Context;

import com.lecloud.sdk.http.request.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用入口：保存全局Context并初始化图片加载器（网络图片与请求一样，设置了 app.server 时发往该服务器）
 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate has run.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HttpRequest.target(imageUri), extra);
					}
				}).build());
	}

	public static Context getmContext() {
		return mContext;
	}
}
