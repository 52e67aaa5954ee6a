/*
 * Lets a user change their password. bt_ok runs confirm, which checks the three fields locally and
 * then posts the user id from the shared Constant.bean together with the old and new passwords.
 * The progress dialog is shown before the request and dismissed on success or on a failure that
 * carries a JSON body. A true status closes the screen; any other status shows the server's
 * errormsg in a toast.
 */
package com.mitaro.kangfulu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
	private EditText et_org_pwd;
	private EditText et_new_pwd;
	private EditText et_sure_pwd;
	private Button bt_ok;

	private String tag = "ChangePwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd);

		initView();
		initEvent();
	}

	private void initView() {
		et_org_pwd = (EditText) findViewById(R.id.et_org_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_sure_pwd = (EditText) findViewById(R.id.et_sure_pwd);
		bt_ok = (Button) findViewById(R.id.bt_ok);
	}

	private void initEvent() {
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	
	/**
	 * The checks run in order and stop at the first failure: old password empty, new password
	 * empty, then new and repeated password not equal. An empty repeat against a non-empty new
	 * password fails the equality check.
	 */
	protected void confirm() {
		String orgPwd = et_org_pwd.getText().toString();
		String newPwd = et_new_pwd.getText().toString();
		String surePwd = et_sure_pwd.getText().toString();

		if(TextUtils.isEmpty(orgPwd)){
			ToastUtil.showToast("请输入原密码");
		}else if(TextUtils.isEmpty(newPwd)){
			ToastUtil.showToast("请输入新密码");
		}else if(!newPwd.equals(surePwd)){
			ToastUtil.showToast("两次密码输入不 一致.");
		}else{
		    RequestParams params = new RequestParams();
			// Reads the user id from Constant.bean, so a user must already be stored there before
			// this runs.
			params.put("userid", Constant.bean.getUserid());
			params.put("oldPwd",orgPwd);
			params.put("newPwd", newPwd);
			pDialog.show();
					
			HttpUtil.post(Constant.IP + "api/v1/user/modifyPwd", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();

								// A missing status or errormsg key throws JSONException, which is
								// only printed; the dialog has already been dismissed by then.
								if (response.getBoolean("status")) {
									ToastUtil.showToast("密码修改成功");
									finish();
								} else {
									ToastUtil.showToast(response.getString("errormsg"));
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
					});
				
		}
	}
}
