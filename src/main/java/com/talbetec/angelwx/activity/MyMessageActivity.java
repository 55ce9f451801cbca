/*
 * Lists the user's messages and lets each one be deleted through the adapter's right-side item
 * action. setRootView registers noticeReceiver for the "com.elect.noticechange" action. initWidget
 * reads the session key and user id from the "userInfo" preferences and requests page 1 through
 * requestMyMessageInfo. A successful delete in deleteNoticeInfo broadcasts that action with
 * what=1, and the receiver then requests the list again, so the list refreshes after each
 * deletion. onDestroy unregisters the receiver before the base class tears the activity down.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.MyMessageListAdapter;
import com.talbetec.angelwx.bean.MyMessageData;
import com.talbetec.angelwx.bean.MyMessageTotalData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.view.CollectListView;
import com.google.gson.Gson;

import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class MyMessageActivity extends BaseActivity {
	@BindView(id=R.id.fanhui,click=true)
	ImageView  fanhui;
	@BindView(id = R.id.mymsgListView)
	CollectListView msgListView;
	MyMessageListAdapter  myMsgListAdapter;
	MyMessageTotalData  myMsgRetData;
	
	/**
	 * Starts at 1 and is never changed here, so each reload asks for page 1.
	 */
	int  pageIndex=1;
	/**
	 * Derived as totalRow/15+1 with integer division, for example 31 rows gives 31/15=2, plus 1,
	 * which is 3.
	 */
	int  totalPages;
	private String  session_key;
	private String  userId;
	private SharedPreferences share; 
	@Override
	public void setRootView() {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 导航栏透明
		setContentView(R.layout.mymsg_info);
		// Registered here and unregistered in onDestroy; the two calls must stay paired for the
		// activity's lifetime.
		IntentFilter intentFilter = new IntentFilter();
        /**设置所关注的消息**/
        intentFilter.addAction("com.elect.noticechange");
        /**注册广播**/
        registerReceiver(noticeReceiver, intentFilter);
		
	}
	
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**收到通知后重新请求消息列表**/
            final int what= intent.getExtras().getInt("what");
               if(what==1){

            	   requestMyMessageInfo(session_key,userId,pageIndex);
               }

        }
    };
    
    
	@Override
	public void initWidget() {
		super.initWidget();
		 share=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 // The "0" defaults stand for no stored login and are sent to the server unchanged.
		 session_key=share.getString("sessionkey", "0");
		 userId=share.getString("userId", "0");
		 requestMyMessageInfo(session_key,userId,pageIndex);
		 fanhui.setOnClickListener(new View.OnClickListener() {
				
	             @Override
				public void onClick(View v) {
					
					MyMessageActivity.this.finish();
				}
     });
	}
	
	
	@Override
	protected void onDestroy() {
		
		 unregisterReceiver(noticeReceiver);
		super.onDestroy();
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

   
/**
 * Shows a progress dialog, issues a GET with the user, page and token, and fills msgListView from
 * the parsed MyMessageTotalData; every outcome path cancels the dialog.
 */
private void requestMyMessageInfo(final String sessionkey,final String userId, final int pageIndex) {
	final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(
			MyMessageActivity.this,
			MyMessageActivity.this.getResources().getString(
					R.string.loading_data));
	progressDialog.show();
	HttpConfig config = new HttpConfig();
	KJHttp http = new KJHttp(config);
	http.cleanCache();
	HttpParams params = new HttpParams();
	  params.put("userid", userId);
	  params.put("page", pageIndex);
	  // Asking for 10000 rows returns all messages in a single page.
	  params.put("rows", 10000);
	  params.put("token", sessionkey);

	http.get("https://www.service-host.example/app/account/myMessageList", params, new HttpCallBack() {
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			 myMsgRetData= new MyMessageTotalData();
			 Gson gson = new Gson();
			// An empty body parses to null and a malformed one throws; the catch below closes the
			// dialog either way.
			try {
			 myMsgRetData=gson.fromJson(t, MyMessageTotalData.class);
			// Skips the cancel when the activity is already finishing.
			if (MyMessageActivity.this != null && !MyMessageActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			// Code 101 opens LoginActivity and leaves the current list as it is.
			if (myMsgRetData.getSuccess() == 101) {
				Intent intent;
				intent = new Intent(MyMessageActivity.this,LoginActivity.class);
				MyMessageActivity.this.startActivity(intent);
			}else if(myMsgRetData.getSuccess() == 0&&myMsgRetData.getData() != null){
			    // With the default "0" session key the list is hidden even on a successful reply.
			    if(!sessionkey.equals("0")){
			    	if(myMsgRetData.getData().getList()!=null&&myMsgRetData.getData().getList().size()>0){
					 // totalRow arrives as a string, so a non-numeric value throws here and the
					 // catch below cancels the dialog before the list is updated.
					 totalPages=Integer.parseInt(myMsgRetData.getData().getTotalRow())/15+1;
					 msgListView.setVisibility(View.VISIBLE);
					 List<MyMessageData>	dataList = myMsgRetData.getData().getList();
					 // The width of the list's right-side view is passed on so that the adapter
					 // can size each row's hidden action.
					 int rightWidth = msgListView.getRightViewWidth();
					 // Each successful load builds a new adapter over the new rows, replacing the
					 // previous one.
					 myMsgListAdapter = new MyMessageListAdapter(MyMessageActivity.this, dataList,rightWidth);
					 msgListView.setAdapter(myMsgListAdapter);
					 myMsgListAdapter.setOnRightItemClickListener(new MyMessageListAdapter.onRightItemClickListener() {
					 
						@Override
						public void onRightItemClick(View v, int position){
							// The position indexes the rows this adapter shows, which a later
							// failed reload leaves in place.
							String id=dataList.get(position).getId();
							 // Uses the fields read in initWidget, which hold the same values as
							 // the method parameters.
							 deleteNoticeInfo(id,userId,session_key);
						}
							
					 });
			    	}else{
			    		msgListView.setVisibility(View.GONE);
			    		
			    	}
				}else{
		    		msgListView.setVisibility(View.GONE);
		    	}
			
			}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.cancel();
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			super.onFailure(errorNo, strMsg);
			progressDialog.cancel();
		}
	});

}




/**
 * Posts the message id with the user and token. There is no cache clearing or progress dialog
 * here, and a failure is silent.
 */
private void deleteNoticeInfo(String id, String userId,String session_key) {
	HttpParams params = new HttpParams();
	  params.put("id", id);
	  params.put("userid", userId);
	  params.put("token", session_key);
	  HttpConfig config = new HttpConfig();
	  KJHttp  kjh = new KJHttp(config);
	  kjh.post("https://www.service-host.example/app/account/delMessage", params, new HttpCallBack() {
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The action string must equal the one in setRootView's filter, and what must be 1, or
			// the list will not reload.
			MyMessageActivity.this.sendBroadcast(new Intent("com.elect.noticechange").putExtra("what", 1));
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			super.onFailure(errorNo, strMsg);
		}
	});
}

}
