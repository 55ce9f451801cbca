/*
 * Lists downloaded videos kept in a local database and shows how much of the internal data
 * partition is used. initWidget reads the partition's total and free sizes as formatted strings,
 * parses the numbers back out for a text label and a progress bar, then binds a VideoAdapter over
 * VideoDaoImpl.find(). Deleting a row removes that video from the database and posts message 1 to
 * the handler, which rebuilds the adapter from a fresh query and sets the same delete listener
 * again, so each later delete also refreshes the list.
 */
package com.talbetec.angelwx.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.VideoAdapter;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;
import com.talbetec.angelwx.view.CollectListView;

import java.io.File;
import java.math.BigDecimal;

import org.kymjs.kjframe.ui.BindView;

/**
 * 离线下载界面
 * 
 */
public class OfflineDownActivity extends BaseActivity {
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	@BindView(id = R.id.downloadfileListView)
	CollectListView downloadfileListView;
	@BindView(id = R.id.sdcard_space)
	TextView sdcard_space;
	@BindView(id = R.id.used_img)
	ProgressBar used_img;
	VideoData mVideoData;//下载视频
	private VideoDaoImpl mVideoDaoImpl;//视频数据库操作类
 
	VideoAdapter videoAdapter;//下载视频列表adapter

	@Override
	public void setRootView() {
		super.setRootView();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.offline_downinfo);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		fanhui.setOnClickListener(this);
		mVideoData = new VideoData();
		mVideoDaoImpl = new VideoDaoImpl(OfflineDownActivity.this);
		try {
			// getMemoryInfo returns "total##free", for example "31.5 GB##12.3 GB"; splitting on
			// "##" and then on the space keeps only the numbers, and the unit part is dropped.
			String [] spacestrs  = getMemoryInfo(Environment.getDataDirectory()).split("##");
			Double D_space = Double.valueOf(String.valueOf(spacestrs[0]).split(" ")[0]);
			Double S_space = Double.valueOf(String.valueOf(spacestrs[1]).split(" ")[0]);
			// Used space is total minus free, rounded to one decimal: total 31.5 and free 12.3
			// give 19.2.
			Float W_available = (float) (Math.round(sub(D_space,S_space)*10))/10;
			Float ketiF1 =  (float) (Math.round(S_space*10))/10;
			sdcard_space.setText("已占用"+W_available+"G,"+"剩余"+ketiF1+"G可用");
			int biLi;//比率
			// Free share: free rounded to a whole number over total rounded to a whole number.
			// With 12.3 and 31.5 this is 12/32 = 0.375, so the bar is set to 38.
			float keyonglv = (float)(Math.round(ketiF1))/(float) Math.rint(D_space);
			biLi = Math.round(keyonglv*100);
			used_img.setProgress(biLi);
			
		}catch (Exception e){
			// A parse or stat failure leaves the label and bar at their layout defaults; the video
			// list is still built below.
			e.printStackTrace();
		}
		videoAdapter = new VideoAdapter(this, mVideoDaoImpl.find(),downloadfileListView.getRightViewWidth());//本地数据库视频表
		downloadfileListView.setAdapter(videoAdapter);
		videoAdapter.setOnRightItemClickListener(new VideoAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// find() is queried again here, so position indexes the database rows as they are
				// now. Nothing happens when the table is empty.
				if(mVideoDaoImpl.find() != null && mVideoDaoImpl.find().size()>0){
					mVideoDaoImpl.deleteVideoName(mVideoDaoImpl.find().get(position).getVideoId());
					Message message =new Message();
					message.what=1;
					// The refresh goes through the handler, which rebuilds the adapter from the
					// database.
					handler.sendMessage(message);
				}
			}
		});
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * list view.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// A new adapter over a fresh query replaces the old one, so the deleted row
				// disappears.
				videoAdapter = new VideoAdapter(OfflineDownActivity.this, mVideoDaoImpl.find(),downloadfileListView.getRightViewWidth());//本地数据库视频表
				downloadfileListView.setAdapter(videoAdapter);
				videoAdapter.notifyDataSetChanged();
				// Each new adapter needs the listener set again; without it rows in the rebuilt
				// list could not be deleted.
				videoAdapter.setOnRightItemClickListener(new VideoAdapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						if(mVideoDaoImpl.find() != null && mVideoDaoImpl.find().size()>0){
							mVideoDaoImpl.deleteVideoName(mVideoDaoImpl.find().get(position).getVideoId());
							Message message =new Message();
							message.what=1;
							handler.sendMessage(message);
						}
					}

				});
			}

		}
	};

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * @param file
	 * @return 总空间##可用空间,已由Formatter转换为G/M/kb
	 */
	private String getMemoryInfo(File file) {
		// Sizes come from block counts times block size, taken for the partition that holds the
		// given path.
		final StatFs statFs = new StatFs(file.getPath());
		long totalCount;// 总的block数量
		long availCount;// 可用的block数量
		long blockSize;// 单个block的大小
		// The long getters exist from API 18; older versions fall back to the int getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();// 需要API 18以上
			totalCount = statFs.getBlockCountLong();// 需要API 18以上
			availCount = statFs.getAvailableBlocksLong();// 需要API
															// 18以上
		} else {
			blockSize = statFs.getBlockSize();
			totalCount = statFs.getBlockCount();
			availCount = statFs.getAvailableBlocks();
		}

		// 单个block的大小*总的block数量 = 总空间
		// 单个block的大小*可用的block数量 = 可用空间
		return Formatter.formatFileSize(this, totalCount * blockSize) + "##"
				+ Formatter.formatFileSize(this, availCount * blockSize);
	}


	// 提供精确的减法运算。
	public static double sub(double v1, double v2) {
		// Going through Double.toString makes BigDecimal use the short decimal text, avoiding the
		// binary rounding tail that plain double subtraction can leave, before converting back to
		// double.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
