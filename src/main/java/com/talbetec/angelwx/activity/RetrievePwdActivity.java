/*
 * Runs a three-step password reset for an account identified by a phone number or an email
 * address. Tapping get_yzm checks the address, switches the screen to step two (code entry) and
 * posts a code request to an SMS or mail endpoint. next_step switches to step three (new
 * password), and finish_step calls registInfo, which posts address, code and password to the
 * matching reset endpoint; on success it opens LoginActivity and closes this screen. The steps
 * only toggle views in one layout, so the EditText contents persist and are read again at each
 * request. Both requests attach the "sessionkey" stored under "userInfo", defaulting to "0".
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.FindPwdRetData;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.talbetec.angelwx.util.CommonMethod;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 应该功能:找回密码
 */
public class RetrievePwdActivity extends KJActivity {

    /**
     * Holds either a phone number or an email; its text decides which endpoint both
     * getPhoneVerityCode and registInfo call.
     */
    @BindView(id = R.id.phone_editText)
    EditText phone_editText;
    @BindView(id = R.id.yzm_editText)
    EditText yaz_editText;
    @BindView(id = R.id.pwd_editText)
    EditText pwd_editText;
    @BindView(click = true, id = R.id.loginTextView)
    TextView loginTextView;
    @BindView(click = true, id = R.id.get_yzm)
    Button get_yzm;
    @BindView(click = true, id = R.id.next_step)
    Button next_step;
    @BindView(click = true, id = R.id.finish_step)
    Button finish_step;
    @BindView(click = true, id = R.id.mail_regist)
    TextView mail_regist;
    /**
     * Although bound as clickable, widgetClick has no case for this or third_step_circle, so a tap
     * on either only reaches super.widgetClick.
     */
    @BindView(click = true, id = R.id.second_step_circle)
    TextView second_step_circle;
    @BindView(click = true, id = R.id.third_step_circle)
    TextView third_step_circle;

    @BindView(id = R.id.one_step_circle)
    TextView one_step_circle;
    @BindView(id = R.id.second_step_txt)
    TextView second_step_txt;
    @BindView(id = R.id.third_step_txt)
    TextView third_step_txt;
    @BindView(id = R.id.first_step_txt)
    TextView first_step_txt;

    /**
     * The three rows below are shown one at a time to mark the current step: address, code, then
     * password.
     */
    @BindView(id = R.id.phone_relativeLayout)
    RelativeLayout phone_relativeLayout;
    @BindView(id = R.id.yzm_relativeLayout)
    RelativeLayout yzm_relativeLayout;
    @BindView(id = R.id.pwd_relativeLayout)
    RelativeLayout pwd_relativeLayout;

    @BindView(click = true, id = R.id.fanhui)
    ImageView fanhui;
    /**
     * back is bound but gets no listener in initWidget and no case in widgetClick.
     */
    @BindView(click = true, id = R.id.back)
    ImageView back;
    @Override
    public void setRootView() {
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; it lets the layout draw under the status
        // bar.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Inflated after the window features and flags so they apply to this layout.
        setContentView(R.layout.find_phonepwd);

    }

    @Override
    public void widgetClick(View v) {
        Intent intent;
        // Only ids with a case act here; any other clicked view falls straight through to
        // super.widgetClick below.
        switch (v.getId()){
            case R.id.loginTextView:
                intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                break;
            // Opens email registration without finishing, so this screen stays on the back stack.
            case R.id.mail_regist:
                intent=new Intent(this,MailRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.get_yzm:
                //获取验证码（该方法有判断手机/邮箱的逻辑）
                getPhoneVerityCode();
                break;
            // Moves from step two to step three: marks the third circle and text as current, hides
            // the code row and shows the password row with finish_step. The code field is not
            // checked here; its text is sent as is by registInfo.
            case R.id.next_step:
                one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
                second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
                third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);
                first_step_txt.setTextColor(getResources().getColor(R.color.t1));
                second_step_txt.setTextColor(getResources().getColor(R.color.t1));
                third_step_txt.setTextColor(getResources().getColor(R.color.t));
                get_yzm.setVisibility(View.GONE);
                next_step.setVisibility(View.GONE);
                finish_step.setVisibility(View.VISIBLE);
                phone_relativeLayout.setVisibility(View.GONE);
                yzm_relativeLayout.setVisibility(View.GONE);
                pwd_relativeLayout.setVisibility(View.VISIBLE);
                mail_regist.setVisibility(View.GONE);
                break;
            // finish_step becomes visible only after next_step, so by now the address, code and
            // password rows have each been shown.
            case R.id.finish_step:
                registInfo();
                break;
            // Closes this screen without sending anything.
            case R.id.fanhui:
                finish();
                break;
        }
        // Runs after every case, including after finish() for fanhui.
        super.widgetClick(v);
    }

    /**
     * Registers this activity as the listener for each clickable view it handles, so taps arrive
     * at widgetClick.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        loginTextView.setOnClickListener(this);
        get_yzm.setOnClickListener(this);
        next_step.setOnClickListener(this);
        finish_step.setOnClickListener(this);
        mail_regist.setOnClickListener(this);
        second_step_circle.setOnClickListener(this);
        third_step_circle.setOnClickListener(this);
        fanhui.setOnClickListener(this);
    }


    //获取验证码接口
    private void getPhoneVerityCode(){
        // Empty input stops here with a toast and leaves the screen on step one.
        if (StringUtils.isEmpty(phone_editText.getText().toString())) {
            ViewInject.toast("请输入手机号/邮箱");
            return;
        }
        // Input must pass isMobileNO or isEmail; failing both stops before any UI change or
        // request.
        if (!CommonMethod.isMobileNO(phone_editText.getText().toString())
                && !CommonMethod.isEmail(phone_editText.getText().toString())) {
            ViewInject.toast("请输入正确的手机号/邮箱");
            return;
        }

        // Switches to step two before the request is sent, so the code row stays shown whether the
        // server later accepts or refuses.
        one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
        second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);
        third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
        first_step_txt.setTextColor(getResources().getColor(R.color.t1));
        second_step_txt.setTextColor(getResources().getColor(R.color.t));
        third_step_txt.setTextColor(getResources().getColor(R.color.t1));
        get_yzm.setVisibility(View.GONE);
        next_step.setVisibility(View.VISIBLE);
        phone_relativeLayout.setVisibility(View.GONE);
        yzm_relativeLayout.setVisibility(View.VISIBLE);
        mail_regist.setVisibility(View.GONE);

        // The session key falls back to "0" when nothing is stored and is sent as the token.
        SharedPreferences sharedPre = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionkey= sharedPre.getString("sessionkey", "0");
        // KJHttp的配置
        HttpConfig config = new HttpConfig();
        // A new KJHttp with its cache cleared is built for each request.
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();

        // 请求参数
        HttpParams params = new HttpParams();
        // The phone check runs before the email check, so input that passes isMobileNO is always
        // sent to the SMS endpoint. Input that is neither was turned back above.
        if (CommonMethod.isMobileNO(phone_editText.getText().toString())){
            params.put("phone", phone_editText.getText().toString());
            params.put("type", "1");
            params.put("token", sessionkey);
            // isAppMsg is put as the int 1, while type is put as the string "1".
            params.put("isAppMsg", 1);
            kjh.post("https://www.care-portal.example/app/user/sendPhoneMessag", params,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                Gson gson=new Gson();
                                RegisterRetData forgetPret=new RegisterRetData();
                                // A reply without a data object leaves getData() null; the
                                // resulting NullPointerException is caught below and only printed,
                                // so the user sees no toast.
                                forgetPret=gson.fromJson(t,RegisterRetData.class);
                                JSONObject object = new JSONObject(t);
                                if (!forgetPret.getData().isSuccess()){
                                    // On refusal the server's own message is shown, and step two
                                    // stays on screen.
                                    ViewInject.toast(forgetPret.getData().getMsg());
                                }else{
                                    //发送验证码（通过手机）
                                    ViewInject.toast("短信验证码已发送");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            // Transport or HTTP errors show the library's message; the screen
                            // stays on step two.
                            ViewInject.toast(strMsg);
                        }
                    });
        }
        else if (CommonMethod.isEmail(phone_editText.getText().toString())){
            // Same fields as the SMS branch, with the address under "mail" instead of "phone".
            params.put("mail", phone_editText.getText().toString());
            params.put("type", "1");
            params.put("token", sessionkey);
            params.put("isAppMsg", 1);
            kjh.post("https://www.care-portal.example/app/user/sendMailMassage", params,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                Gson gson=new Gson();
                                RegisterRetData forgetPret=new RegisterRetData();
                                forgetPret=gson.fromJson(t,RegisterRetData.class);
                                JSONObject object = new JSONObject(t);
                                // Same parsing as the SMS reply; only the success toast differs.
                                if (!forgetPret.getData().isSuccess()){
                                    ViewInject.toast(forgetPret.getData().getMsg());
                                }else{
                                    //发送验证码（通过邮箱）
                                    ViewInject.toast("验证码已发送至邮箱,请登录邮箱查收");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            ViewInject.toast(strMsg);
                        }
                    });
        }
    }

    //步骤完成后重置密码
    private void registInfo(){
        // KJHttp的配置
        HttpConfig config = new HttpConfig();
        // All three fields are read at send time and nothing is validated here, so an empty code
        // or password is sent as is.
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();

        // The token is added only to the mail request below; the phone request carries none.
        SharedPreferences sharedPre = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionkey= sharedPre.getString("sessionkey", "0");

        // 请求参数
        HttpParams params = new HttpParams();
        // These four entries are put for both branches, so the mail request also carries a "phone"
        // key holding the email text.
        params.put("phone", phone_editText.getText().toString());
        params.put("yzm", yaz_editText.getText().toString());
        params.put("password", pwd_editText.getText().toString());
        params.put("type", "1");
        // 邮箱找回时只走下面的邮箱接口
        if (!CommonMethod.isEmail(phone_editText.getText().toString()))
        kjh.post("https://www.care-portal.example/app/user/regUserFromPhone", params,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            Gson gson=new Gson();
                            FindPwdRetData forgetPret=new FindPwdRetData();
                            forgetPret=gson.fromJson(t,FindPwdRetData.class);
                            // A reply with no data object ends here with no toast.
                            if (forgetPret.getData()!=null){
                                if (!forgetPret.getData().isSuccess()){
                                    ViewInject.toast(forgetPret.getData().getMsg());
                                }else{
                                    //找回密码成功
                                        ViewInject.toast("设置新密码成功");
                                        // On success the login screen opens and this activity
                                        // finishes, so Back does not return to the reset steps.
                                        Intent intent=new Intent(RetrievePwdActivity.this,LoginActivity.class);
                                        startActivity(intent);
                                        finish();

                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ViewInject.toast(strMsg);
                    }
                });


        // Input passing isEmail skipped the phone post above and reaches here; any other input
        // took the phone post only, so exactly one request goes out.
        if (CommonMethod.isEmail(phone_editText.getText().toString())){
            // 请求参数
            params.put("mail", phone_editText.getText().toString());
            params.put("password", pwd_editText.getText().toString());
            params.put("yzm", yaz_editText.getText().toString());
            params.put("type", "1");
            // password, yzm and type repeat keys already put above, with the same values.
            params.put("token", sessionkey);
            kjh.post("https://www.care-portal.example/app/user/regUserFromMail", params,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                JSONObject object = new JSONObject(t);
                                // This reply is read as flat JSON with top-level "success" and
                                // "msg", not through FindPwdRetData as in the phone branch.
                                if (object.getBoolean("success") == true){
                                    ViewInject.toast("设置新密码成功");
                                    Intent intent=new Intent(RetrievePwdActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    ViewInject.toast(object.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A missing "success" or "msg" throws JSONException, which is only
                                // printed, leaving the user on step three with no toast.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            ViewInject.toast(strMsg);
                        }
                    });
        }

    }
}
