/*
 * Runs the password reset screen: it prefills the phone number from preferences, asks the server
 * for a verification code, then posts the new password along with the typed code. Requesting a
 * code records the phone number used and the server's result, and starts a one-minute countdown on
 * the code label. Submitting is refused locally until a code has been obtained for the same phone
 * number and both passwords match. The reset request shows the inherited progress dialog and
 * closes the screen when the server reports success.
 */
package com.mitaro.kangfulu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {

    /**
     * verification_codo holds the code the user types; password and againpassword must be equal
     * before anything is sent.
     */
    private EditText phone,verification_codo,password,againpassword;
    private TextView tv_code;
    /**
     * code stays null until a code request succeeds, and submit refuses while it is empty;
     * code_phone keeps the number the code was requested for, so editing the phone field
     * afterwards blocks submission.
     */
    private String code=null,code_phone;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forget_activity);
        phone= (EditText) findViewById(R.id.phone);
        verification_codo= (EditText) findViewById(R.id.verification_codo);
        password= (EditText) findViewById(R.id.password);
        againpassword= (EditText) findViewById(R.id.againpassword);
        tv_code= (TextView) findViewById(R.id.tv_code);
        initData();
    }

    private void initData() {
        // 60000 ms in total with a tick every 1000 ms gives a one-minute lockout on the code
        // label, counted in whole seconds.
        time=new TimeCount(60000, 1000);
        // Prefills with the number stored under "phone", or leaves the field empty if none is
        // stored.
        phone.setText(PreferenceUtils.getPrefString(context,"phone",""));
    }

    /**
     * 获取验证码
     */
    public void onClickVerificationCode(View view){
        // An empty field stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(phone.getText().toString())){
            ToastUtil.showToast("手机号码没填");
        }else {
            // Recorded before the request goes out, so it holds the number as typed at click time
            // even if the request then fails.
            code_phone=phone.getText().toString();
            // Uri.encode escapes the number for the query string, so characters such as + or
            // spaces don't break the URL.
            HttpUtil.get(Constant.IP + "api/v1/tools/get?phone="+Uri.encode(phone.getText().toString()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        try {
                            // The server keeps the code and checks it at reset; result only says that it was sent.
                            if (response.getString("result")!=null){
                                code=response.getString("result");
                                // The countdown starts only after a successful reply with a
                                // result, so a failed request leaves the label usable.
                                time.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 提交
     */
    public void onClickSubmit(View view){
        // The checks run in order and stop at the first failure, each with its own toast; a
        // request is made only when all of them pass.
        if (TextUtils.isEmpty(phone.getText().toString())){
            ToastUtil.showToast("手机号码没填");
        }else if (CommonUtil.isEmpty(code)){
            ToastUtil.showToast("验证码没有获取");
        }else if (CommonUtil.isEmpty(verification_codo.getText().toString())){
            ToastUtil.showToast("验证码没填");
        }else if (!phone.getText().toString().equals(code_phone)){
            ToastUtil.showToast("验证码输入有误");
        }else if (CommonUtil.isEmpty(password.getText().toString())){
            ToastUtil.showToast("密码没填");
        }else if (CommonUtil.isEmpty(againpassword.getText().toString())){
            ToastUtil.showToast("确认密码没填");
        }else if (!password.getText().toString().equals(againpassword.getText().toString())){
            ToastUtil.showToast("两次输入密码不一致");
        }else {
            // The code is sent exactly as typed; whether it matches is decided by the server.
            RequestParams params=new RequestParams();
            params.put("phone", phone.getText().toString());
            params.put("pwd", password.getText().toString());
            params.put("againpwd", againpassword.getText().toString());
            params.put("code", verification_codo.getText().toString());
            // Shown here and dismissed in every response callback below, so it does not stay up
            // after any reply.
            pDialog.show();
            HttpUtil.post(Constant.IP + "api/v1/user/lost",params,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.v("big_s", "response" + response.toString());
                        pDialog.dismiss();
                        // A true status closes the screen and returns to the previous one; false
                        // keeps the form for another try.
                        if (response.getBoolean("status")){
                            ToastUtil.showToast("找回密码成功");
                            finish();
                        }else {
                            ToastUtil.showToast("找回密码失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pDialog.dismiss();
                    if (errorResponse!=null) {
                        Log.v("forget", errorResponse.toString()+"123");
                        ToastUtil.showToast("找回密码失败");
                    }
                    else {
                        ToastUtil.showToast("联网失败，请检查网络");
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pDialog.dismiss();
                    Log.v("forget", responseString + "====");

                }
            });
        }
    }

    //倒计时时间timeMillis  多少时间完成   onTickTime 多少时间执行一次onTick
    class TimeCount extends CountDownTimer {
        public TimeCount(long timeMillis,long onTickTime) {
            super(timeMillis,onTickTime);
        }

        //计时完成
        @Override
        public void onFinish() {
            // Restores the label text and makes it clickable again once the minute is over.
            tv_code.setText("获取验证码");
            tv_code.setClickable(true);
        }

        //计时每一秒时调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the label and shows the remaining whole seconds; integer division
            // truncates, so 42,500 ms left shows as 42 秒.
            tv_code.setClickable(false);
            tv_code.setText((millisUntilFinished / 1000) + " 秒");
        }

    }

}
