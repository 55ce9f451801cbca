/*
 * Posts a rating and text for the course in the leId extra, together with the stored login token
 * and user id. Whatever message the server returns is shown. Only a reply marked successful
 * broadcasts the change, so the list of evaluations can refresh, and closes the screen.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 评价课程（参数leId）：评分和评价内容，提交成功后通知课程详情刷新评价列表
 */
public class EvaluateActivity extends BaseActivity {
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.evaluate_rating)
	RatingBar evaluate_rating;
	@BindView(id = R.id.evaluate_content)
	EditText evaluate_content;
	@BindView(id = R.id.evaluate_submit, click = true)
	Button evaluate_submit;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.evaluate_course);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.evaluate_submit:
			submitEvaluation();
			break;
		default:
			break;
		}
	}

	// 提交评价
	private void submitEvaluation() {
		SharedPreferences settings = getSharedPreferences("userInfo", 0);
		HttpParams params = new HttpParams();
		// Without a stored login both token and userid fall back to "0" and are still sent.
		params.put("token", settings.getString("sessionkey", "0"));
		params.put("userid", settings.getString("userId", "0"));
		params.put("leId", getIntent().getExtras().getString("leId"));
		// The rating is truncated, so 3.5 stars is sent as 3.
		params.put("score", (int) evaluate_rating.getRating());
		params.put("content", evaluate_content.getText().toString().trim());
		KJHttp kjh = new KJHttp(new HttpConfig());
		kjh.cleanCache();
		kjh.post("https://www.lesson-platform.example/app/lesson/appSaveEvalution", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				// The reply is read as RegisterRetData; its message is shown whether the server
				// accepted the evaluation or not.
				RegisterRetData ret = new Gson().fromJson(t, RegisterRetData.class);
				ViewInject.toast(ret.getData().getMsg());
				if (ret.getData().isSuccess()) {
					// The broadcast goes out before finish, carrying what = 1; on a refused reply
					// the screen stays open so the user can edit and resubmit.
					sendBroadcast(new Intent("com.electric.evaluationlist.change").putExtra("what", 1));
					finish();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A network or HTTP failure keeps the screen and its input.
				ViewInject.toast("评价失败，请稍后再试");
			}
		});
	}
}
