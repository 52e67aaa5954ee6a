/*
 * Customer-service screen: it loads a support phone number from the server into tv_phone and sends
 * the text typed in et_content as a message tied to the current user number. It also offers
 * message history, email and dial actions. onCreate finds the views first, then starts the phone
 * request, then attaches listeners, so every field the callbacks touch is set before they can run.
 * The phone field is filled only when the getPhone reply reports status true, and
 * callCustomerService dials whatever it holds at that moment.
 */
package com.mitaro.kangfulu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户与服务
 * 
 */
public class CustomerServiceActivity extends BaseActivity {
	private Button bt_ok, bt_history;
	private EditText et_content;
	private TextView tv_send_email, tv_phone;
	/**
	 * Set asynchronously from the getPhone reply and stays null until that request succeeds.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content, which is why
		// it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_service);
		initView();
		initData();
		initEvent();
		
	}

	private void initData() {
		HttpUtil.get(Constant.IP + "/api/v1/message/getPhone",
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getBoolean("status")) {
								// The result field carries a JSON object encoded as a string, so
								// it is parsed a second time before phone can be read.
								JSONObject jobj = new JSONObject(response.getString("result"));
								phone = jobj.getString("phone");
								tv_phone.setText(phone+"    ( 工作时间 9:00-21:00 )");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	private void initEvent() {
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postData();
			}
		});

		bt_history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, HistoryMsgActivity.class));
			}
		});
		tv_send_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:support@mail.example"));
				data.putExtra(Intent.EXTRA_SUBJECT, "康扶录");
				data.putExtra(Intent.EXTRA_TEXT,
						"输入内容");
				startActivity(data);
			}
		});
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent view from intercepting the gesture while a finger is on the
				// text box, so dragging scrolls the text rather than the enclosing layout.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// ACTION_MASK strips the pointer-index bits so the ACTION_UP case also matches
				// during multi-touch.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// Releasing the lock on finger-up hands scrolling back to the parent.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still handles
				// focus, cursor placement and its own scrolling.
				return false;
			}
		});
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_history = (Button) findViewById(R.id.bt_history);
		tv_send_email = (TextView) findViewById(R.id.tv_send_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}

	private void postData() {
		String content = et_content.getText().toString();
		// Only zero-length text is rejected, because isEmpty does not trim, so whitespace-only
		// text is still sent.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("内容不能为空");
		} else {
			// RequestParams params用于存储键值对参数
			RequestParams params = new RequestParams();
			params.put("message", content);
			params.put("isuserid", getUserNo());
			HttpUtil.post(Constant.IP + "api/v1/message/save",
					params, new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.v("big_s", response.toString());
							try {
								if (response.getBoolean("status")) {
									ToastUtil.showToast("留言成功");
									// The box is cleared only on status true, so a rejected
									// message stays in place for editing.
									et_content.setText("");
								} else {
									ToastUtil.showToast(response.getString("errormsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}
	/**
	 * Its View parameter matches the signature used for click handlers bound from layout XML.
	 */
	public void callCustomerService(View view){
		Intent intent=new Intent(Intent.ACTION_DIAL);
		Uri data=Uri.parse("tel:"+phone);
		intent.setData(data);
		startActivity(intent);
	}
}
