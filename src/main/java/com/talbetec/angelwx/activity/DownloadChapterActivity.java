/*
 * Lists the chapter names of every downloaded video record whose course name equals the videoname
 * extra, which also becomes the title.
 */
package com.talbetec.angelwx.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 已下载的章节（参数videoname为课程名）
 */
public class DownloadChapterActivity extends BaseActivity {
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.title_text)
	TextView title_text;
	@BindView(id = R.id.chapter_list)
	ListView chapter_list;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.download_chapter);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		String videoName = getIntent().getExtras().getString("videoname");
		title_text.setText(videoName);
		List<String> chapters = new ArrayList<String>();
		// All stored records are read and filtered here, so the chapters keep the order find
		// returns them in.
		for (VideoData v : new VideoDaoImpl(this).find()) {
			// A missing videoname matches nothing and leaves the list empty.
			if (videoName != null && videoName.equals(v.getVideoName())) {
				chapters.add(v.getChapterName());
			}
		}
		chapter_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chapters));
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.fanhui) {
			finish();
		}
	}
}
