/*
 * Drives a screen that both logs in and registers a user, sending each request through HttpUtil
 * while pDialog covers it. Asking for a code stores the phone it was sent to and starts a
 * 60-second countdown on tv_code. Registration will not post until a code has come back for that
 * same phone. A successful registration logs straight in with the same phone and password. A
 * successful login saves the user globally and in preferences, then opens MainActivity or just
 * finishes, depending on the dialog extra.
 */
package com.mitaro.kangfulu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.specialty.SpeLoginActivity;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private String tag = "LoginActivity";
	private Context context;
	private EditText et_login_pwd, et_login_name, et_register_name,
			et_register_phone, et_register_code, et_register_pwd,
			et_register_confirm_pwd;
	private CheckBox cb_xieyi;
	private TextView xieyi_tv, entrance_tv, submit_tv, tv_code;
	/**
	 * Holds the "result" string of the last successful code request and stays null until one
	 * arrives; onClickSubmit checks only that it is non-empty and never compares it with the typed
	 * code.
	 */
	private String code = null;
	/**
	 * Phone number captured when the code was requested, so editing the phone field afterwards
	 * makes onClickSubmit reject the form.
	 */
	private String code_phone;
	private TimeCount time;
	/**
	 * Set when the starter passed the "dialog" extra; after a successful login this screen then
	 * finishes without starting MainActivity, so control returns to whichever screen opened it.
	 */
	private boolean isFromDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		context = this;
		// initView must run first because initData fills et_login_name and initEvent attaches
		// listeners to the views it looks up.
		initView();
		initData();
		initEvent();

	}

	// 获取验证码时间计时器
	class TimeCount extends CountDownTimer {
		/**
		 * One instance is built in initData and reused; start() is only called after a code
		 * request succeeds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			tv_code.setText("获取验证码");
			tv_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Keeps tv_code unclickable for the whole countdown and shows whole seconds left, e.g.
			// 59400 ms left gives 59400 / 1000 = "59 秒".
			tv_code.setClickable(false);
			tv_code.setText(millisUntilFinished / 1000 + " 秒");
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 60000 ms in total, ticking every 1000 ms, so the button stays locked for about a minute.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		// Only the exact value "dialog" switches on isFromDialog; a missing extra leaves it false.
		String dialog = getIntent().getStringExtra("dialog");
		if ("dialog".equals(dialog)) {
			isFromDialog = true;
		}
		// 用户名 退出登录页面 保持住msg
		et_login_name.setText(PreferenceUtils.getPrefString(context, "phone",
				""));

	}

	private void initEvent() {
		// 点击进入协议界面
		xieyi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProtocolActivity.class)
						.putExtra("type", 1));
			}
		});
		entrance_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SpeLoginActivity.class));
			}
		});
		// The register button starts in whatever state the layout gives it; from then on it is
		// dimmed to 0.6 alpha and made unclickable while the agreement box is unchecked.
		cb_xieyi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							submit_tv.setAlpha(1);
							submit_tv.setClickable(true);
						} else {
							submit_tv.setAlpha((float) 0.6);
							submit_tv.setClickable(false);
						}
					}
				});
	}

	private void initView() {
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_login_name = (EditText) findViewById(R.id.et_login_name);

		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_register_confirm_pwd = (EditText) findViewById(R.id.et_register_confirm_pwd);

		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		entrance_tv = (TextView) findViewById(R.id.entrance_tv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		tv_code = (TextView) findViewById(R.id.tv_code);

	}

	/**
	 * 点击注册
	 */
	public void onClickSubmit(View view) {
		// Checks run in a fixed order and only the first failing one shows a toast; nothing is
		// sent unless all pass.
		final String username = et_register_name.getText().toString();
		final String phone = et_register_phone.getText().toString();
		final String pwd = et_register_pwd.getText().toString();
		String confirmPwd = et_register_confirm_pwd.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("手机号码不能为空");
		} else if (!CommonUtil.isMobileNO(phone)) {// 检验手机号是否正确
			ToastUtil.showToast("手机号码格式不正确");
		} else if (CommonUtil.isEmpty(code)) {
			ToastUtil.showToast("手机验证码没有获取");
		} else if (CommonUtil.isEmpty(et_register_code.getText().toString())) {
			ToastUtil.showToast("验证码没填");
		} else if (!phone.equals(code_phone)) {
			ToastUtil.showToast("验证码输入有误.");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("密码不能为空");
		} else if (!pwd.equals(confirmPwd)) {
			ToastUtil.showToast("两次密码输入不一致");
		} else if (!cb_xieyi.isChecked()) {
			ToastUtil.showToast("请选择同意协议");
		} else {

			RequestParams params = new RequestParams();
			params.put("username", username);
			params.put("phone", phone);
			params.put("password", pwd);
			params.put("userStatus", 0);
			params.put("code", et_register_code.getText().toString());
			// Every callback below dismisses pDialog, so the dialog never stays up after a reply
			// or failure.
			pDialog.show();
			HttpUtil.post(Constant.IP + "api/v1/user/register", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								Log.v(tag, response.toString());

								if (response != null
										&& response.getBoolean("status")) {
									ToastUtil.showToast("恭喜您注册成功");
									// Logs straight in with the registration phone, which
									// loginPost sends as "username", so the user need not retype
									// anything.
									loginPost(phone, pwd);

								} else {
									// A false status shows the server's errormsg text to the user.
									ToastUtil.showToast(response
											.getString("errormsg"));

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							pDialog.dismiss();
							// A JSON error body is only logged; only a failure with no body gets
							// the network toast.
							if (errorResponse != null) {
								Log.v(tag, errorResponse.toString());
							} else {
								ToastUtil.showToast("联网失败，请检查网络");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							pDialog.dismiss();
							// A non-JSON failure is only logged, so the user sees no message.
							Log.v(tag, "" + responseString);
						}

					});
		}
	}

	/**
	 * 点击登录按钮
	 */
	public void onClickLogin(View view) {
		// The name field was prefilled in initData with the last phone that logged in
		// successfully.
		final String phone = et_login_name.getText().toString();
		final String pwd = et_login_pwd.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("密码不能为空");
		} else {
			loginPost(phone, pwd);
		}
	}

	/**
	 * 登录接口
	 */
	private void loginPost(final String phone, final String pwd) {
		RequestParams params = new RequestParams();
		// The login phone goes under "username", the same key registration used for the user name.
		params.put("username", phone);
		params.put("password", pwd);
		pDialog.show();
		HttpUtil.post(Constant.IP + "api/v1/user/login", params,

		new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					pDialog.dismiss();
					if (response != null) {
						Log.v("big_s", response.toString());
						if (response.getBoolean("status")) {
							Log.v(tag, response.toString());
							ToastUtil.showToast("登录成功");

							// The "result" object is parsed into the shared Constant.bean. The
							// same raw string is saved under "bean", and its user id under
							// "userNo". MainActivity.swithToMy treats a non-empty "userNo" as
							// logged in.
							Constant.bean = JSON.parseObject(
									response.getString("result"),
									UserBean.class);
							// 记录用户号
							PreferenceUtils.setPrefString(context, "userNo",
									Constant.bean.getUserid());
							PreferenceUtils.setPrefString(context, "bean",
									response.getString("result"));
							// Saved so initData can prefill the name field next time this screen
							// opens.
							PreferenceUtils
									.setPrefString(context, "phone", phone);

							if (!isFromDialog) {
								startActivity(new Intent(context,
										MainActivity.class));
							}
							// Finishing here returns to the caller when isFromDialog is set;
							// otherwise MainActivity has already been started.
							finish();
						} else {
							ToastUtil.showToast(""
									+ response.getString("errormsg"));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pDialog.dismiss();
				if (errorResponse != null) {
					Log.v(tag, errorResponse.toString());
				} else {
					ToastUtil.showToast("联网失败，请检查网络");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pDialog.dismiss();
				Log.v(tag, "" + responseString);
			}

		});

	}

	/**
	 * 点击获取验证码
	 */
	public void onClickVerificationCode(View view) {
		if (TextUtils.isEmpty(et_register_phone.getText().toString())) {
			ToastUtil.showToast("手机号码没填");
		} else {
			pDialog.show();
			// Recorded before the request goes out, so it is set even if the request then fails.
			code_phone = et_register_phone.getText().toString();
			// The phone is URI-encoded because it is placed straight into the query string.
			HttpUtil.get(Constant.IP
					+ "api/v1/tools/get?phone="
					+ Uri.encode(et_register_phone.getText().toString()),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								// The server keeps the code and checks it at register; result only
								// says that it was sent.
								if (response != null
										&& response.getString("result") != null) {
									// A missing "result" key makes getString throw; the catch then
									// swallows it, so code stays unchanged and the timer never
									// starts.
									code = response.getString("result");
									time.start();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Failures only close the dialog; the countdown does not start, so the
							// user can press again at once.
							pDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							pDialog.dismiss();
						}
					});
		}
	}

	/**
	 * 点击忘记密码
	 */
	public void onClickForget(View view) {
		// Opens the password reset screen; this screen stays on the back stack.
		startActivity(new Intent(this, ForgetActivity.class));
	}

}
