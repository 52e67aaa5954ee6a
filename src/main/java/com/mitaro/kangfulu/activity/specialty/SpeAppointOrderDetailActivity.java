/*
 * Shows one appointment order's details and lets the user accept it and then mark it complete.
 * onCreate binds the views, starts the detail request and wires the click handlers. The order id
 * comes in as an intent extra, and the parsed response is kept in apointBean. The accept handler
 * and onClickComplete both read that bean and stay inactive until it is set. The accept button
 * must succeed before the complete action does anything, and either successful request closes the
 * screen.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.CustomerServiceActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.activity.ShowBigImageActivity;
import com.mitaro.kangfulu.adapter.AppointOrderPicListAdapter;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.AppointOrderDetailBean;
import com.mitaro.kangfulu.bean.ExtendBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.MyGridView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeAppointOrderDetailActivity extends BaseActivity{
	
	/**
	 * View references filled by initView, which must run before anything reads or sets them.
	 */
	private TextView tv_order_code, tv_createorder_item,tv_createorder_time, tv_needpay, tv_get_order, complete_tv,
			tv_customer_service, xieyi_tv, tv_appoint_time, tv_require_detail, tv_address, tv_appoint_phone, tv_appoint_idcard,tv_appoint_item,tv_appoint_name;
	private MyGridView gridview;
	private CheckBox cb_xieyi;
	/**
	 * Null until the detail request succeeds; both action handlers check it before posting.
	 */
	private AppointOrderDetailBean apointBean = null;
	/**
	 * Read from the launching intent in setData; a value of "3" marks the order as expired.
	 */
	private String OrderStatusV2 = "";
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature has to happen before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_appoint_order_deta);
		// initView runs first because initData's callback and initEvent's listeners both use the
		// view fields it assigns.
		initView();
		initData();
		initEvent();
		
	};

	private void initData() {
		// A missing extra falls back to id 0, which is still sent to the server.
		int id = getIntent().getIntExtra("id", 0);
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/prepareUser/getDetails?id=" + id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pDialog.dismiss();
				Log.i("SpeAppointOrderDetail", response.toString());
				try {
					// The dialog is already dismissed here, so a false status leaves the screen
					// blank with no message.
					if (response.getBoolean("status")) {
						apointBean = JSON.parseObject(response.getString("result"), AppointOrderDetailBean.class);
						setData(apointBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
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

	@SuppressLint("ResourceAsColor")
	protected void setData(AppointOrderDetailBean apointBean) throws Exception {
		// 获取订单信息
		AppointOrderBean prepare = apointBean.getPrepare();

		if (prepare != null) {
			tv_order_code.setText(prepare.getOrderCode() + ""); // 订单号
			tv_createorder_time.setText(CommonUtil.formatDateWith_(prepare.getCreatetime())); // 下单时间
			tv_appoint_item.setText(prepare.getWay()); // 订单项目
			tv_appoint_time.setText(CommonUtil.formatDateWith_(prepare.getPreparetime())); // 预约时间
			tv_require_detail.setText(prepare.getRequirement() + ""); // 要求详情
			// The amount shown is total money multiplied by the service charge before formatting.
			// For example, a total of 200 and a charge of 0.1 give 20.
			tv_needpay.setText(CommonUtil.formatDouble2(prepare.getToltalMoney()*prepare.getServiceCharge()) + "元"); // 需支付款项
			
			if (prepare.getOrdersStatus()) { // 是否已接单
				tv_get_order.setText("已接单");
				tv_get_order.setBackgroundColor(getResources().getColor(R.color.gray));
			} else {
				tv_get_order.setText("接单");
				tv_get_order.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
			}

			// The complete button is gray when the order is finished, and also when it is
			// unfinished but not yet accepted. It takes the main colour only when the order is
			// accepted and unfinished, which is the same case onClickComplete acts on.
			if (prepare.getFinshStatus()) { // 是否完成订单
				complete_tv.setText("已完成");
				complete_tv.setBackgroundColor(getResources().getColor(R.color.gray));
			} else {
				complete_tv.setText("未完成");
				if(!prepare.getOrdersStatus()){
					complete_tv.setBackgroundColor(getResources().getColor(R.color.gray));
				}else{
					complete_tv.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
				}
			}
		}

		// Address and name come from the extend record when it exists. Without it, the address
		// falls back to the shared Constant.bean, but only if the order itself was present. The
		// name then falls back to the user's real name.
		if (apointBean.getExtend() != null) {
			tv_address.setText(apointBean.getExtend().getAddress() + ""); // 地址
			tv_appoint_name.setText(apointBean.getExtend().getUsername()); //预约人姓名
		}else{
			if(prepare != null){
				tv_address.setText(Constant.bean.getAddress() + "");
			}
			
			if(apointBean.getIsuser() != null){
				tv_appoint_name.setText(apointBean.getIsuser().getRealname());
			}
		}
		
		// Phone and ID number always come from the user record, whether or not the extend record
		// exists.
		if (apointBean.getIsuser() != null) {
			UserBean user = apointBean.getIsuser();
			tv_appoint_phone.setText(user.getPhone()); // 电话号码
			tv_appoint_idcard.setText(user.getIdcard() + ""); // 身份证号码
		}
		
		final ExtendBean extendBean = apointBean.getExtend();
		// 获取图片
		if (extendBean != null && extendBean.getListPic() != null) {
			AppointOrderPicListAdapter adapter = new AppointOrderPicListAdapter(context, extendBean.getListPic());
			gridview.setAdapter(adapter);
			
			// The list was checked as non-null when the listener was attached, and it is read
			// again on each tap to get the URL at that position.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(new Intent(context, ShowBigImageActivity.class)
					.putExtra("url", extendBean.getListPic().get(position)));
				}
			});
		}
		
		// This runs after the accept button was styled from ordersStatus, so an expired order
		// overrides that text and colour. If the extra is null, the equals check fails and nothing
		// changes.
		OrderStatusV2 = getIntent().getStringExtra("OrderStatusV2");
		if("3".equals(OrderStatusV2)){
			tv_get_order.setEnabled(false);
			tv_get_order.setText("已失效");
			tv_get_order.setBackgroundResource(R.color.gray);
		}
	}

	private void initEvent() {
		tv_get_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the details load are ignored.
				if (apointBean == null) {
					return;
				}
				RequestParams params = new RequestParams();
				// The request sets ordersStatus to true for this order id, on behalf of the user
				// id stored in Constant.bean.
				params.put("ordersStatus", true);
				params.put("userid", Constant.bean.getUserid());
				params.put("id", apointBean.getPrepare().getId());
				pDialog.show();
				HttpUtil.post(Constant.IP + "api/v1/prepare/edit", params, new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							if (response.getBoolean("status")) {
								// On success the screen closes rather than refreshing, so the
								// caller sees the new state only if it reloads.
								finish();
								ToastUtil.showToast("订单完成");
							} else {
								ToastUtil.showToast(response.getString("errormsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
					
					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						pDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, java.lang.Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						pDialog.dismiss();
					}
				});
			}
		});
		
		xieyi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProtocolActivity.class).putExtra("type", 10));
			}
		});
		
		tv_customer_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, CustomerServiceActivity.class));
			}
		});
	}
	
	public void onClickComplete(View view) {
		// Before the order has loaded or been accepted, the tap is ignored with no message.
		if(apointBean!=null&&apointBean.getPrepare().getOrdersStatus()){	//是否接单
			RequestParams params = new RequestParams();
			// The request sets finshStatus to true through the modify endpoint, which is separate
			// from the edit endpoint used for accepting.
			params.put("finshStatus", true);
			params.put("userid", Constant.bean.getUserid());
			params.put("id", apointBean.getPrepare().getId());
			pDialog.show();
			HttpUtil.post(Constant.IP + "api/v1/prepare/modify", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						pDialog.dismiss();
						if(response.getBoolean("status")){
							ToastUtil.showToast("订单完成");
							finish();
						}else{
							ToastUtil.showToast(response.getString("errormsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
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
	}
	
	private void initView() {
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		complete_tv = (TextView) findViewById(R.id.complete_tv);
		
		tv_appoint_time = (TextView) findViewById(R.id.tv_appoint_time);
		tv_appoint_item = (TextView) findViewById(R.id.tv_appoint_item);
		tv_createorder_time =(TextView) findViewById(R.id.tv_createorder_time);
		
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_appoint_name = (TextView) findViewById(R.id.tv_appoint_name);
		tv_appoint_phone = (TextView) findViewById(R.id.tv_appoint_phone);
		tv_appoint_idcard = (TextView) findViewById(R.id.tv_appoint_idcard);
		
		tv_require_detail = (TextView) findViewById(R.id.tv_require_detail);
		tv_needpay = (TextView) findViewById(R.id.tv_needpay);
		tv_get_order = (TextView) findViewById(R.id.tv_get_order);
		
		gridview = (MyGridView) findViewById(R.id.gridview);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		tv_customer_service = (TextView) findViewById(R.id.tv_customer_service);
	}
	
}
