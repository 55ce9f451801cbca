/*
 * Shows a bottom popup whose QQ, WeChat and cancel buttons are all handled by the window itself. A
 * QQ or WeChat click builds share parameters from the name, photo URL and QR code URL given to the
 * constructor, and hands them to that ShareSDK platform. The window registers itself as the
 * platform's action listener, so success, failure and cancellation each end in a toast. Every
 * click, cancel included, dismisses the window.
 */
package com.talbetec.angelwx.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talbetec.angelwx.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 分享我的二维码：选QQ或微信，把昵称、头像和二维码地址交给分享平台
 */
public class OneKeyShareQcodePopupWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {
	private final Context context;
	/**
	 * Goes into the share title as the name followed by the fixed suffix 的二维码.
	 */
	private final String name;
	private final String photoUrl;
	private final String qcodeUrl;

	public OneKeyShareQcodePopupWindow(Context context, String name, String photoUrl, String qcodeUrl) {
		super(context);
		this.context = context;
		this.name = name;
		this.photoUrl = photoUrl;
		this.qcodeUrl = qcodeUrl;
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_share_qcode, null);
		menuView.findViewById(R.id.share_qq).setOnClickListener(this);
		menuView.findViewById(R.id.share_wechat).setOnClickListener(this);
		menuView.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_qq:
			share(QQ.NAME);
			break;
		case R.id.share_wechat:
			share(Wechat.NAME);
			break;
		default:
			break;
		}
		// Runs after the switch for every id, so the window closes whether a share was started or
		// cancel was pressed; the share result arrives later through the listener methods.
		dismiss();
	}

	private void share(String platformName) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = name + "的二维码";
		params.imageUrl = photoUrl;
		params.url = qcodeUrl;
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// Set before share so the callbacks for this share reach this window's onComplete, onError
		// or onCancel.
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	/**
	 * Each of the three callbacks only shows a toast; the result map and the throwable are not
	 * looked at.
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		ViewInject.toast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ViewInject.toast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ViewInject.toast("取消分享");
	}
}
