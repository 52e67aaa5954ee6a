/*
 * Handles both sign-in and sign-up on one screen for three account kinds, chosen with a radio
 * group that sets userStatus (3, 4 or 5) and the protocol text. Sign-in posts the credentials to
 * the login endpoint. On success it stores the returned user in Constant.bean and in preferences,
 * then opens MainActivity. Sign-up starts with a code request, which records the phone number used
 * and starts a 60-second countdown on tv_code. onClickSubmit then checks the form against that
 * state and posts the registration, after which goToNext opens the detail screen for userStatus.
 */
package com.mitaro.kangfulu.activity.specialty;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ForgetActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆/注册
 *
 *
 */
public class SpeLoginActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private RadioButton rb_personal;
	private RadioButton rb_hosipital;
	private RadioButton rb_company;
	private EditText et_login_pwd;
	private EditText et_login_name;
	private EditText et_register_name;
	private EditText et_register_phone;
	private EditText et_register_pwd;
	private EditText et_register_confirm_pwd;
	private EditText et_register_code;
	private CheckBox cb_xieyi;
	private TextView xieyi_tv;
	private TextView submit_tv;
	private Context context;
	private String tag = "SpeLoginActiovity";
	/**
	 * Account kind sent with the registration and used to pick the protocol and the next screen.
	 * The value 3 matches the personal button that initView highlights, and the radio listener
	 * switches it to 4 or 5.
	 */
	private int userStatus = 3;
	/**
	 * Holds the result string of the last code request. onClickSubmit only checks that it is
	 * non-empty; the code the user typed is what gets sent to the server.
	 */
	private String code = null;
	private TextView tv_code;
	/**
	 * Phone number the last code was requested for, captured before that request completes.
	 * Registration is refused if the phone field no longer equals it.
	 */
	private String code_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_login);
		context = this;
		initView();
		initEvent();
		// Prefills the login name with the phone saved by the last successful login or
		// registration; on a first run the field stays empty.
		et_login_name.setText(PreferenceUtils.getPrefString(context, "phone", ""));
	}


	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb_personal = (RadioButton) findViewById(R.id.rb_personal);
		rb_hosipital = (RadioButton) findViewById(R.id.rb_hosipital);
		rb_company = (RadioButton) findViewById(R.id.rb_company);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_login_name = (EditText) findViewById(R.id.et_login_name);
		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_register_confirm_pwd = (EditText) findViewById(R.id.et_register_confirm_pwd);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);

		tv_code = (TextView) findViewById(R.id.tv_code);
		// Only highlights the personal option. The matching userStatus of 3 comes from the field's
		// initial value, so the two must be kept in step.
		flushRadioButton(rb_personal);
		// Runs 60 000 ms in total with a tick every 1 000 ms. It is created here so that it exists
		// before any code request can start it.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void initEvent() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch recolours the chosen button and sets userStatus. Personal and
				// hospital share the person protocol text, while company gets its own. An id
				// outside these three leaves userStatus unchanged.
				switch (checkedId) {
				case R.id.rb_personal:
					flushRadioButton(rb_personal);
					userStatus = 3;
					xieyi_tv.setText(getResources()
							.getString(R.string.txt_xieyi_spe_person));
					break;
				case R.id.rb_hosipital:
					flushRadioButton(rb_hosipital);
					xieyi_tv.setText(getResources()
							.getString(R.string.txt_xieyi_spe_person));
					userStatus = 4;
					break;
				case R.id.rb_company:
					flushRadioButton(rb_company);
					xieyi_tv.setText(getResources()
							.getString(R.string.txt_xieyi_spe_company));
					userStatus = 5;
					break;
				}
			}
		});
		xieyi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Protocol type 4 covers statuses 3 and 4; only company accounts (status 5) open
				// type 8.
				int typeXieyi = 4;
				if (userStatus == 5) {
					typeXieyi = 8;
				}
				startActivity(new Intent(context, ProtocolActivity.class)
						.putExtra("type", typeXieyi));
			}
		});
		// 判断是否选择了协议
		cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Greys out and disables the submit view while the agreement is unchecked.
				// onClickSubmit still checks the box itself, so submission stays blocked even if
				// it is reached another way.
				if (isChecked) {
					submit_tv.setAlpha(1);
					submit_tv.setClickable(true);
				} else {
					submit_tv.setAlpha(0.6f);
					submit_tv.setClickable(false);
				}
			}
		});
	}

	/**
	 * Resets all three buttons to the normal colour before whitening the chosen one, so exactly
	 * one option looks selected.
	 */
	private void flushRadioButton(RadioButton rb) {
		rb_personal.setTextColor(getResources().getColor(
				R.color.text_normal_color));
		rb_hosipital.setTextColor(getResources().getColor(
				R.color.text_normal_color));
		rb_company.setTextColor(getResources().getColor(
				R.color.text_normal_color));
		rb.setTextColor(getResources().getColor(R.color.mywhite));
	}

	/**
	 * 专业元用户登录界面
	 * 
	 * @param view
	 */
	public void onClickLogin(View view) {
		String loginName = et_login_name.getText().toString();
		String loginPwd = et_login_pwd.getText().toString();
		// An empty name is reported before the password, and a request goes out only when both are
		// non-empty. No trimming is done, so a name made only of spaces passes.
		if (TextUtils.isEmpty(loginName)) {
			Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loginPwd)) {
			ToastUtil.showToast("密码不能为空");
		} else {
			loginPost(loginName, loginPwd);
		}
	}

	/**
	 * loginName is final because the success callback later saves it as the phone.
	 */
	private void loginPost(final String loginName, String loginPwd) {
		RequestParams params = new RequestParams();
		params.put("username", loginName);
		params.put("password", loginPwd);
		pDialog.show();
		HttpUtil.post(Constant.IP + "api/v1/user/login", params,
				new JsonHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							Log.v("login", response.toString());
							// The server reports success in the boolean status field, not in the
							// HTTP code. A missing status or result key throws JSONException,
							// which is only printed, and the user stays on this screen.
							if (response.getBoolean("status")) {
								Log.v(tag, response.toString());
								ToastUtil.showToast("登录成功");
								Constant.bean = JSON.parseObject(
										response.getString("result"),
										UserBean.class);
								// userNo, the raw result JSON under "bean" and the phone are all
								// saved, so later launches can reuse them and onCreate can prefill
								// the name.
								PreferenceUtils.setPrefString(context,
										"userNo", Constant.bean.getUserid());
								PreferenceUtils.setPrefString(context,
										"bean", response.getString(
												"result"));
								PreferenceUtils.setPrefString(context,
										"phone", loginName);
								Intent intent = new Intent(context,
										MainActivity.class);
								// CLEAR_TOP together with finish keeps the login screen off the
								// back stack once MainActivity opens.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();

							} else {
								ToastUtil.showToast(""
										+ response.getString("errormsg"));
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
						// A JSON error body is only logged. The network toast appears only when no
						// body came back at all.
						if (errorResponse != null) {
							Log.v(tag, errorResponse.toString());
						} else {
							ToastUtil.showToast("联网失败，请检查网络");
						}
					}

					// Covers failure bodies that are not JSON; these are only logged, with no
					// message to the user.
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers,
								responseString, throwable);
						pDialog.dismiss();
						Log.v("faile", "" + responseString);
					}
				});
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, so the toast names the
	 * earliest problem. The order is: name, phone presence and format, that a code was requested,
	 * that one was typed, that the phone still matches, password, confirmation, agreement.
	 */
	public void onClickSubmit(View view) {
		String registerName = et_register_name.getText().toString();
		final String registerPhone = et_register_phone.getText().toString();
		String registerPwd = et_register_pwd.getText().toString();
		String registerConfirmPwd = et_register_confirm_pwd.getText()
				.toString();
		if (TextUtils.isEmpty(registerName)) {
			ToastUtil.showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(registerPhone)) {
			ToastUtil.showToast("手机号码不能为空");
		} else if (!CommonUtil.isMobileNO(registerPhone)) {
			ToastUtil.showToast("手机号码格式不正确");
		} else if (CommonUtil.isEmpty(code)) {
			ToastUtil.showToast("手机验证码没有获取");
		} else if (CommonUtil.isEmpty(et_register_code.getText().toString())) {
			ToastUtil.showToast("验证码没填");
		} else if (!registerPhone.equals(code_phone)) {
			ToastUtil.showToast("验证码输入有误");
		} else if (TextUtils.isEmpty(registerPwd)) {
			ToastUtil.showToast("密码不能为空");
		} else if (!registerPwd.equals(registerConfirmPwd)) {
			ToastUtil.showToast("两次密码输入不一致");
		} else if (!cb_xieyi.isChecked()) {
			ToastUtil.showToast("请选择同意协议");
		} else {
			RequestParams params = new RequestParams();
			params.put("username", registerName);
			params.put("phone", registerPhone);
			params.put("password", registerPwd);
			// userStatus is sent with the form so the server records the account kind chosen on
			// the radio group.
			params.put("userStatus", userStatus);
			params.put("code", et_register_code.getText().toString());
			pDialog.show();
			HttpUtil.post(Constant.IP + "api/v1/user/register", params,
					new JsonHttpResponseHandler() {

						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								Log.v(tag, response.toString());
								if (response.getBoolean("status")) {
									ToastUtil.showToast("恭喜您注册成功");
									Constant.bean = JSON.parseObject(
											response.getString("result"),
											UserBean.class);
									PreferenceUtils.setPrefString(context,
											"userNo", Constant.bean.getUserid());
									PreferenceUtils.setPrefString(context,
											"phone", registerPhone);
									// Opens the detail screen for the chosen kind, then finish
									// removes this screen so that back does not return to the
									// form.
									goToNext();
									finish();
								} else {
									ToastUtil.showToast(""
											+ response.getString("errormsg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							pDialog.dismiss();
							Log.v("faile", "" + responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							pDialog.dismiss();
							if (errorResponse != null) {
								Log.v(tag, errorResponse.toString());
							} else {
								ToastUtil.showToast("联网失败，请检查网络");
							}
						}
					});
		}
	}

	/**
	 * Maps userStatus 3, 4 and 5 to the personal, hospital and company detail screens and passes
	 * the status along. Any other value opens nothing.
	 */
	private void goToNext() {
		switch (userStatus) {
		case 3:
			startActivity(new Intent(context,
					SpePersonalRegisterActivity.class).putExtra("userStatus",
					userStatus));
			break;
		case 4:
			startActivity(new Intent(context,
					SpeHosipitalRegisterActivity.class).putExtra("userStatus",
					userStatus));
			break;
		case 5:
			startActivity(new Intent(context,
					CompanyRegisterActivity.class).putExtra("userStatus",
					userStatus));
			break;
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void onClickForget(View view) {
		startActivity(new Intent(this, ForgetActivity.class));
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void onClickVerificationCode(View view) {
		// Only emptiness is checked here; the phone format is checked later in onClickSubmit.
		if (TextUtils.isEmpty(et_register_phone.getText().toString())) {
			ToastUtil.showToast("手机号码没填");
		} else {
			pDialog.show();
			// Stored before the request is sent, so onClickSubmit can compare against the number
			// the code was asked for, even if the request later fails.
			code_phone = et_register_phone.getText().toString();
			HttpUtil.get(Constant.IP + "api/v1/tools/get"
					+ "?phone="
					+ Uri.encode(et_register_phone.getText().toString()),
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								// The server keeps the code and checks it at register; result
								// only says that it was sent.
								if (null != response
										&& null != response.getString("result")) {
									code = response.getString("result");
									// The countdown starts only after the server answers with a
									// result, so a failed request leaves tv_code usable for
									// another try.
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
							pDialog.dismiss();
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							pDialog.dismiss();
							Log.v("faile", "" + responseString);
						}
					});
		}
	}

	/* 定义一个倒计时的内部类 */
	private TimeCount time;

	/**
	 * Drives the resend control. onTick blocks clicks and shows the seconds left; onFinish
	 * restores the label and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_code.setText("获取验证码");
			tv_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_code.setClickable(false);
			// Integer division drops the fraction of a second; for example, 59 400 ms left shows
			// "59 秒".
			tv_code.setText(millisUntilFinished / 1000 + " 秒");
		}
	}
}
