/*
 * Plays one lesson video. It shows the "lesson_name" extra as the title, downloads the file at the
 * "videoId" extra into the app cache, and once the download succeeds plays it in the VideoView
 * with standard media controls. A failed download only shows a toast, and the back icon closes the
 * activity.
 */
package com.talbetec.angelwx.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbetec.angelwx.R;

import java.io.File;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 视频播放（参数leId、chapterId、videoId为视频地址、lesson_name、wz）：取回视频后播放
 */
public class MediaPlayActivity extends BaseActivity {
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.video_title)
	TextView video_title;
	@BindView(id = R.id.videoView)
	VideoView videoView;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.media_play);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		video_title.setText(getIntent().getExtras().getString("lesson_name"));
		videoView.setMediaController(new MediaController(this));
		String url = getIntent().getExtras().getString("videoId");
		// The cache file is named after the last path segment of the address, so
		// ".../lessons/ch3.mp4" becomes <cacheDir>/video/ch3.mp4. Two addresses that end in the
		// same name share one file.
		File file = new File(getCacheDir(), "video/" + Uri.parse(url).getLastPathSegment());
		new KJHttp(new HttpConfig()).download(file.getPath(), url, new HttpCallBack() {
			@Override
			public void onSuccess(String path) {
				videoView.setVideoPath(path);
				videoView.start();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ViewInject.toast("视频加载失败");
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.fanhui) {
			finish();
		}
	}
}
