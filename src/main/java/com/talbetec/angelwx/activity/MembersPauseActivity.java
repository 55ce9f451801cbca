/*
 * Lets a member choose the start and end dates of a membership pause and submit them to the
 * server. Each text field opens a date picker whose listener checks the pick against the date
 * captured in initWidget. Valid picks are written into the field as unpadded year-month-day text.
 * A pick in the past shows a toast, and the picker is reset to today. The submit button posts both
 * field texts, with the user id and session key from the "userInfo" preferences, and closes the
 * screen when the server reports success.
 */
package com.talbetec.angelwx.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;

import java.util.Calendar;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 会员暂停
 */
public class MembersPauseActivity extends BaseActivity {

	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	
	@BindView(click = true, id = R.id.tjsq)
	Button tjsq;
	
	@BindView(click = true, id = R.id.jssj_editText)
	TextView jssj_editText;

	@BindView(click = true, id = R.id.kssj_editText)
	TextView kssj_editText;

	/**
	 * Set in setRootView; both date dialogs open on this date, not on the date picked last.
	 */
	Calendar	calendar;
	
	/**
	 * Set once in initWidget; getYear, getMonth and getDay read it, so "today" stays fixed at the
	 * moment the screen was built.
	 */
	private Calendar today;
	
	/**
	 * Replaced each time a picker opens, so it always holds the listener of the dialog shown last.
	 */
	DatePickerDialog.OnDateSetListener dateListener;

	/**
	 * Shared by both pickers: 11 means a later year, 1 a later month or day this year, 2 today,
	 * and 3 a past date that was rejected.
	 */
	private int flag = 2;

	@Override
	public void setRootView() {
		super.setRootView();
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		calendar	=	Calendar.getInstance();
		setContentView(R.layout.member_pause);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		today	=	Calendar.getInstance();
		kssj_editText.setOnClickListener(this);
		jssj_editText.setOnClickListener(this);
		tjsq.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			//返回
			case R.id.fanhui:{
				finish();
			}
			break;

			//选择开始时间
			case R.id.kssj_editText:{
				showStartDatePicker();
			}
			break;
			
			//选择结束时间
			case R.id.jssj_editText:{
				showEndDatePicker();
			}
			break;
			
			//申请冻结
			case R.id.tjsq:{
				// Sends the field texts unchanged; a field that was never picked still carries
				// whatever text the layout gave it.
				MembersPause(kssj_editText.getText().toString(),jssj_editText.getText().toString());
			}
			break;
			default:{
				break;
			}
		}
	}
	
	private void showStartDatePicker() {
		dateListener	= new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based while getMonth is one-based, so a picked month
				// of 0 becomes 1 before the comparisons.
				month	+=	1;
				String time	=	year + "-" +month + "-" + day;
				// The text is compared with what TimeUtil.getDay returns for the current time; on
				// a match it shows a toast and returns before any field or flag is touched.
				if (time.equals(TimeUtil.getDay(System.currentTimeMillis()))) {
					ViewInject.toast("当天日期之前不可选择");
					return;
				}
				// Compares year, then month, then day against today. A later year or month is
				// accepted whatever the day is; only an earlier date sets flag to 3 and leaves the
				// field unchanged.
				if (year > getYear()) {
					flag	=	11;
					kssj_editText.setText(time);
				}
				else if (year == getYear()) {
					if (month > getMonth()) {
						flag	=	1;
						kssj_editText.setText(time);
					}
					else if (month == getMonth()) {
						if(day > getDay()) {
							flag	=	1;
							kssj_editText.setText(time);
						}
						else if(day == getDay()){
							flag	=	2;
							kssj_editText.setText(time);
						}
						else{
							flag	=	3;
							Toast.makeText(MembersPauseActivity.this, "当前日不能小于今日,请重新设置", 2000).show();
						}
					}else{
							flag	=	3;
							Toast.makeText(MembersPauseActivity.this, "当前月不能小于今月，请重新设置", 2000).show();
					}
				}else{
					flag	=	3;
					Toast.makeText(MembersPauseActivity.this, "当前年不能小于今年，请重新设置", 2000).show();
				}
				// Every branch above assigns flag, so this reads the current pick. The picker is
				// reset to today, with getMonth minus 1 turning it back to a zero-based month, and
				// each later change is written straight into the start field without these checks.
				if (flag	==	3) {
					view.init(getYear(), (getMonth() - 1), getDay(), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int val_year, int val_month, int val_day) {
                        	String time	=	val_year + "-" +(val_month + 1) + "-" + val_day;
        					kssj_editText.setText(time);
                        }
                    });
				}
			}

		};
		// Because the dialog's initial date comes from calendar, reopening it does not start on
		// the date shown in the field.
		DatePickerDialog dateDialog	 = new DatePickerDialog(MembersPauseActivity.this, dateListener, calendar.get(Calendar.YEAR) , calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );
		dateDialog.show();
	}
	
	private void showEndDatePicker() {
		dateListener	= new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				month	+=	1;
				String time	=	year + "-" +month + "-" + day;
				// Same checks as the start picker, but accepted dates and later changes go to the
				// end field; no check compares the end date with the start date.
				if (time.equals(TimeUtil.getDay(System.currentTimeMillis()))) {
					ViewInject.toast("当天日期之前不可选择");
					return;
				}
				if (year > getYear()) {
					flag	=	11;
					jssj_editText.setText(time);
				}
				else if (year == getYear()) {
					if (month > getMonth()) {
						flag	=	1;
						jssj_editText.setText(time);
					}
					else if (month == getMonth()) {
						if(day > getDay()) {
							flag	=	1;
							jssj_editText.setText(time);
						}
						else if(day == getDay()){
							flag	=	2;
							jssj_editText.setText(time);
						}
						else{
							flag	=	3;
							Toast.makeText(MembersPauseActivity.this, "当前日不能小于今日,请重新设置", 2000).show();
						}
					}else{
						flag	=	3;
						Toast.makeText(MembersPauseActivity.this, "当前月不能小于今月，请重新设置", 2000).show();
					}
				}else{
					flag	=	3;
					Toast.makeText(MembersPauseActivity.this, "当前年不能小于今年，请重新设置", 2000).show();
				}
				if (flag	==	3) {
					view.init(getYear(), (getMonth() - 1), getDay(), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int val_year, int val_month, int val_day) {
                        	String time	=	val_year + "-" +(val_month + 1) + "-" + val_day;
                        	jssj_editText.setText(time);
                        }
                    });
				}
			}

		};
		DatePickerDialog dateDialog	 = new DatePickerDialog(MembersPauseActivity.this, dateListener, calendar.get(Calendar.YEAR) , calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );
		dateDialog.show();
	}
	
	 /**
     * 得到当前的年
     *
     * @return
     */
    public int getYear() {
        return today.get(Calendar.YEAR);
    }

    /**
     * 得到当前的月
     *
     * @return
     */
    public int getMonth() {
        // Calendar.MONTH is zero-based, so January returns 1 here.
        return today.get(Calendar.MONTH) + 1;
    }

    /**
     * 得到当前日期是本月的第几天
     *
     * @return
     */
    public int getDay() {
        return today.get(Calendar.DATE);
    }

    /**
     * 获取当前时间   24小时制----几时
     * @return
     */
    public int getHonor(){
    	// Hour of day from 0 to 23 at the time today was captured.
    	return today.get(Calendar.HOUR_OF_DAY);
    }
    
    /**
     * 获取当前的分钟
     * @return 分钟
     */
    public int getMin(){
    	return today.get(Calendar.MINUTE);
    }
    
    /**
     * 会员冻结
     */
    private void MembersPause(final String vippausestarttime,final String vippauseendtime) {
    	// The dialog stays up until one of the two callbacks dismisses it.
    	final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
    	progressDialog.show();
		SharedPreferences sp=	getSharedPreferences("userInfo", MODE_PRIVATE);
		// Both values fall back to "0" when the preferences hold no entry.
		String Session=	sp.getString("sessionkey", "0");
		String userId= sp.getString("userId", "0");
		
		HttpConfig	config = new HttpConfig();
		KJHttp	kjHttp = new KJHttp(config);
		kjHttp.cleanCache();
		HttpParams	params = new HttpParams();
		params.put("userid", userId);
		params.put("token", Session);
		params.put("vippausestarttime", vippausestarttime);
		params.put("vippauseendtime", vippauseendtime);
		
		kjHttp.post("https://app-server.example/app/lesson/pauseMyVip", params,	new HttpCallBack(){

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						progressDialog.dismiss();
						try {
							Gson gson	=	new Gson();
							RegisterRetData jObj	= new RegisterRetData();
							jObj	=	gson.fromJson(json, RegisterRetData.class);
							// A response whose data flag is false shows the server message and
							// keeps the screen open; on success the message is shown too and the
							// screen closes.
							if (!jObj.getData().isSuccess()) {
								ViewInject.toast(jObj.getData().getMsg());
							}
							else {
								ViewInject.toast(jObj.getData().getMsg());
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ViewInject.toast("会员暂停申请失败，请稍后再试");
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						progressDialog.dismiss();
						// Network or HTTP failures show the library's error text.
						ViewInject.toast(strMsg);
					}
					
		});
    }

}
