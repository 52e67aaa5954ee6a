/*
 * Shows one of several agreement or instruction pages, chosen by the integer "type" in the
 * launching intent. initData maps the type to a heading and, for some types, to a colour scheme
 * through setColor. It then decides whether the cancel/confirm bar appears and asks the server for
 * the page address, loading it into the WebView while a progress dialog shows. The confirm button
 * reads the intent's "flag" to forward hospital or doctor details to AppointDetailActivity, and
 * separately opens the exchange screen for ordinary users. initView must run first because
 * initData and initEvent both use the views it finds.
 */
package com.mitaro.kangfulu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.specialty.SpePointBeanExchangeActivity;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.bean.HospitalBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 各种条款和协议
 */
@SuppressLint("HandlerLeak")
public class ProtocolActivity extends BaseActivity {
	private WebView webview;
	private Button bt_cancel;	// 取消
	private Button bt_ok;	// 确定
	private RelativeLayout main_layout_top;// 上择区域
	private LinearLayout ll_bt;//底下的两个按钮
	private TextView tv_title;

	/**
	 * Agreement kind read from the intent, 0 when absent. It picks the heading and is sent as the
	 * server query parameter; unknown values keep the layout's heading and hide the button bar.
	 */
	private int type;

	/**
	 * Read from the "isCommon" extra, false when absent. Combined with type 12 it shows the button
	 * bar, and after confirming it opens the exchange screen.
	 */
	private boolean isCommon;//是否是普通用户进来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.protocol_activity);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag names the screen that opened this one, and the matching bean is
				// forwarded under the same key along with the same flag. Any other flag, including
				// null, forwards nothing.
				String flag = getIntent().getStringExtra("flag");
				if ("HospitaDetailsActivity".equals(flag)) {
					HospitalBean hosipital = (HospitalBean) getIntent().getSerializableExtra("HospitalBean");
					// Finishing before starting the next screen removes this agreement from the
					// back stack, so pressing back on the appointment screen skips it.
					finish();
					startActivity(new Intent(context, AppointDetailActivity.class)
							.putExtra("usertype", getIntent().getStringExtra("usertype"))
							.putExtra("HospitalBean", hosipital).putExtra("flag", "HospitaDetailsActivity"));
				} else if ("DoctorDetailsActivity".equals(flag)) {
					// The level is read from the bean and passed as its own extra, so this path
					// needs the DoctorBean extra to be present.
					DoctorBean doctor = (DoctorBean) getIntent().getSerializableExtra("DoctorBean");
					finish();
					startActivity(new Intent(context, AppointDetailActivity.class)
							.putExtra("usertype", getIntent().getStringExtra("usertype"))
							.putExtra("DoctorBean", doctor).putExtra("level", doctor.getLevel())
							.putExtra("flag", "DoctorDetailsActivity"));
				}
				// This check is independent of the flag branches. An ordinary user arriving with a
				// matching flag gets both screens started, with the exchange screen last; without
				// a matching flag this activity stays open beneath the exchange screen.
				if (isCommon) {
					// 普通用户兑换专属点点豆
					startActivity(new Intent(context, SpePointBeanExchangeActivity.class));
				}
			}
		});
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		isCommon = getIntent().getBooleanExtra("isCommon", false);

		// Type 1 uses palette 0, and types 3, 4, 7, 9 and 12 use palette 1; the rest keep the
		// layout's colours. For example, type 4 sets "专业用户使用协议" and paints the header and both
		// buttons with spe_main_bg.
		switch (type) {// 根据type的值来设置标题
		case 1:
			tv_title.setText("普通用户使用协议");
			setColor(0);
			break;
		case 2:
			tv_title.setText("预约服务使用协议");
			break;
		case 3:
			tv_title.setText("文库协议");
			setColor(1);
			break;
		case 4:
			tv_title.setText("专业用户使用协议");
			setColor(1);
			break;
		case 5:
			tv_title.setText("居家康复训练券");
			break;
		case 6:
			tv_title.setText("预约服务流程须知");
			break;
		case 7:
			tv_title.setText("被预约服务流程须知");
			setColor(1);
			break;
		case 8:
			tv_title.setText("企业用户在线协议");
			break;
		case 9:
			tv_title.setText("专业用户被预约协议");
			setColor(1);
			break;
		case 10:
			tv_title.setText("消费须知");
			break;
		case 11:
			tv_title.setText("企业注册说明");
			break;
		case 12:
			tv_title.setText("专业点点豆获得兑换说明");
			setColor(1);
			break;
		case 13:
			tv_title.setText("用户点点豆获得兑换说明");
			break;
		default:
			break;
		}
		// Only type 2 always shows the bar. Type 12 shows it only for ordinary users and relabels
		// OK as "已阅读", so type 12 with isCommon false hides it.
		if(type == 2){// 预约服务使用协议
			ll_bt.setVisibility(View.VISIBLE);
		} else if (type == 12 && isCommon){//专业点点豆获得兑换说明
			ll_bt.setVisibility(View.VISIBLE);
			bt_ok.setText("已阅读");
		} else {//其他的不需要出现两个按钮
			ll_bt.setVisibility(View.GONE);
		}
		Log.v("big_s", ""+isCommon);
		// The success callback and both failure callbacks each dismiss the dialog. A success
		// response whose status is false therefore closes it and leaves the WebView blank.
		pDialog.show();
		// The type is appended directly to the query; for example, type 3 requests Constant.IP +
		// "api/v1/html/getAgreement?type=3". The reply is expected to carry a boolean "status" and
		// the page address in "result".
		HttpUtil.get(Constant.IP + "api/v1/html/getAgreement?type=" + type, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					pDialog.dismiss();
					// A missing "status" or "result" throws JSONException, which is caught below;
					// the dialog is already dismissed at that point.
					if (response.getBoolean("status")) {
						String url = response.getString("result");
						webview.loadUrl(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

			// The two failure overloads cover error bodies that parse as JSON and ones that do
			// not; both only close the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pDialog.dismiss();
			}
		});

	}

	/**
	 * Index 0 maps to navigation_bg and 1 to spe_main_bg, applied to the header and both buttons;
	 * any other index changes nothing. Buttons are coloured even when the bar is later hidden.
	 */
	private void setColor(int colorIndex) {
		switch (colorIndex) {
		case 0:
			main_layout_top.setBackgroundColor(getResources().getColor(R.color.navigation_bg));
			bt_ok.setBackgroundColor(getResources().getColor(R.color.navigation_bg));
			bt_cancel.setBackgroundColor(getResources().getColor(R.color.navigation_bg));
			break;
		case 1:
			main_layout_top.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
			bt_ok.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
			bt_cancel.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
			break;
		default:
			break;
		}

	}

	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		tv_title = (TextView) findViewById(R.id.tv_title);
		main_layout_top = (RelativeLayout) findViewById(R.id.main_layout_top);
	}
}
