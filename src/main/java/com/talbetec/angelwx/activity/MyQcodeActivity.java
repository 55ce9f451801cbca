/*
 * Shows the signed-in user's QR code page: the nickname and photo come from the "userInfo"
 * preferences, and the QR image is downloaded to a file and decoded into an ImageView. A share
 * button opens a popup built from the same user data. setRootView runs first to set window flags
 * and the layout. initWidget then fills the views and starts the download, whose callback sets the
 * image later. The preferences field is assigned in initWidget and read again in widgetClick, so
 * share clicks depend on initWidget having run.
 */
package com.talbetec.angelwx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.pop.OneKeyShareQcodePopupWindow;
import com.talbetec.angelwx.util.SdCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 我的二维码
 */
public class MyQcodeActivity extends BaseActivity {

	@BindView(id = R.id.qhead_photo)
	ImageView qhead_photo;
	@BindView(id = R.id.qhead_name)
	TextView qhead_name;
	@BindView(click = true, id = R.id.shareqcodecontent)
	ImageView shareqcodecontent;
	/**
	 * A new popup is built on every share tap, and this field keeps only the latest one.
	 */
	OneKeyShareQcodePopupWindow shareQcodePopupWindow;
	@BindView(click = true, id = R.id.qcode_img)
	ImageView qcode_img;
	private SharedPreferences share;
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	@BindView(id = R.id.title)
	RelativeLayout title;
	@BindView(id = R.id.title_text)
	TextView title_text;
	Bitmap b;
	KJBitmap kjb = new KJBitmap();

	@Override
	@SuppressLint("DefaultLocale")
	public void setRootView() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The status-bar flag is guarded to KitKat and later, where FLAG_TRANSLUCENT_STATUS
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.aty_qcode_show);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void initWidget() {
		// Every value read from "userInfo" falls back to "0" when it is absent, so with nothing
		// stored the name shows "0" and the request carries userid "0" and token "0".
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		qhead_name.setText(share.getString("nickname", "0"));
		ImageLoader.getInstance().displayImage(share.getString("photo", "0"),
				qhead_photo);
		// The activity itself is the listener, so this tap reaches widgetClick below, while the
		// back button gets its own anonymous listener.
		shareqcodecontent.setOnClickListener(this);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyQcodeActivity.this.finish();
			}
		});
		// The download runs asynchronously, so the QR view stays as laid out until onSuccess
		// fires.
		requestMyQcodeData(share.getString("userId", "0"),
				share.getString("sessionkey", "0"));
		super.initWidget();
	}

	/**
	 * onClick 事件放在这里
	 * 
	 * @param v
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.shareqcodecontent:
			// The popup gets the shown name, the stored photo address and a QR address built from
			// the same userid and token as the download, so the shared code matches the displayed
			// one.
			shareQcodePopupWindow = new OneKeyShareQcodePopupWindow(
					MyQcodeActivity.this, qhead_name.getText().toString(),
					share.getString("photo", "0"),
					"https://app-server.example/app"
							+ "/account/appGetMyQRcode?userid="
							+ share.getString("userId", "0") + "&token="
							+ share.getString("sessionkey", "0"));
			// The popup is anchored under the view with id qctb, with zero x and y offsets.
			shareQcodePopupWindow.showAsDropDown(findViewById(R.id.qctb), 0, 0);
			break;
		}
	}

	private void requestMyQcodeData(String userId, String sessionkey) {
		HttpConfig config = new HttpConfig();
		// The cache time applies only to this config, because each call builds a fresh KJHttp.
		config.cacheTime = 20000;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("token", sessionkey);

		// The userid and token go into the query string because download is given only a URL.
		String qcodePath = "/account/appGetMyQRcode?userid=" + userId + "&token="
				+ sessionkey;
		// The file name is fixed, so each download overwrites the image saved by the previous one.
		File sdCardDir = new File(SdCard.getInstance().GetSdPath()
				+ File.separator + "angleqcode.jpg");
		kjh.download(
				sdCardDir.getAbsolutePath().toString(),
				"https://app-server.example/app"
						+ qcodePath,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						// t is passed to decodeFile as a path, and decodeFile returns null for a
						// file it cannot read, which leaves the view empty.
						super.onSuccess(t);
						// The image is shown once the download has written the file.
						qcode_img.setImageBitmap(BitmapFactory.decodeFile(t));
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// On failure no message is shown and the QR view keeps its layout image.
						super.onFailure(errorNo, strMsg);
					}

				});

	}

}
