/*
 * Share sheet for a course. The full-width popup offers WeChat, QQ and cancel; a tap dismisses it
 * and then shares the title, image and link through ShareSDK to the chosen platform. The
 * platform's callback shows a toast for success, failure or cancel.
 */
package com.talbetec.angelwx.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talbetec.angelwx.R;

import java.util.HashMap;

import org.kymjs.kjframe.ui.ViewInject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 课程分享弹框：选择微信或QQ，分享课程名、图片和链接
 */
public class OneKeyShareContentPopupWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {
	private final Context mContext;
	private final String title;
	private final String imageUrl;
	private final String shareUrl;

	public OneKeyShareContentPopupWindow(Context context, String title, String imageUrl, String shareUrl) {
		// The true flag makes the popup focusable, so it takes key and touch focus while it is
		// shown.
		super(LayoutInflater.from(context).inflate(R.layout.share_content_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mContext = context;
		this.title = title;
		this.imageUrl = imageUrl;
		this.shareUrl = shareUrl;
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		getContentView().findViewById(R.id.share_wechat).setOnClickListener(this);
		getContentView().findViewById(R.id.share_qq).setOnClickListener(this);
		getContentView().findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The sheet is dismissed before the id check, so every button, cancel included, closes it.
		dismiss();
		if (v.getId() == R.id.share_cancel) {
			return;
		}
		// Only the QQ button maps to QQ. Any other id that reaches this line is the WeChat button,
		// the one remaining registered listener.
		Platform platform = ShareSDK.getPlatform(mContext, v.getId() == R.id.share_qq ? QQ.NAME : Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.title = title;
		// The title also serves as the body text, because no separate description is passed in.
		sp.text = title;
		sp.imageUrl = imageUrl;
		sp.url = shareUrl;
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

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
