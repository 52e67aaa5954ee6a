/*
 * Drives the booking screen for a rehabilitation appointment with a hospital department or a
 * doctor, chosen from the launching intent. The user picks one of three appointment kinds, a time,
 * and optional deductions: points, one coupon, and home-training vouchers. Picking a kind fetches
 * its list price into orgMoney, and each deduction change recomputes actualMoney through
 * getActualMoney. The chosen time, home-rehab profile and coupon come back through
 * onActivityResult. confirm then checks the inputs in a fixed order and posts the order, opening a
 * payment or order-detail screen depending on the returned price.
 */
package com.mitaro.kangfulu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.bean.HospitalBean;
import com.mitaro.kangfulu.bean.UserCoupounBean;
import com.mitaro.kangfulu.callback.NumCallBack;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.DialogInputNum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情界面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class AppointDetailActivity extends BaseActivity {
	private ImageView iv_time;
	private TextView tv_in_diagnosis;
	private TextView tv_in_health;
	private TextView tv_home_health;
	private EditText et_sicker_name;
	private TextView tv_target;
	private TextView tv_date;
	/**
	 * The value -1 means nothing is chosen yet. Otherwise it holds 0 to 2 and indexes strs in
	 * confirm, which returns before indexing while it is still -1.
	 */
	private int appointType = -1;//预约类型 0康复住院，1院内康复治疗，2到家康复服务
	private TextView tv_price;
	private TextView tv_canuse_point;
	private TextView tv_Coupouns;
	private TextView tv_trains;
	private TextView tv_select_coupouns;
	private TextView tv_coupon_discount;
	private TextView tv_discount_point;
	private TextView tv_discount_trains;
	private TextView tv_actual_money;
	private EditText et_point_num;
	private EditText et_select_trains;
	private EditText et_requirment;
	private Button bt_confirm;
	private TextView xieyi_tv;
	private DialogInputNum dialogInput;
	private CheckBox cb_xieyi;
	/**
	 * Stays null until the time picker returns a parsable date and time, and is reset by clearDate
	 * on every type change; confirm refuses to submit while it is null.
	 */
	private Date date;
	private String doctorId;
	private LinearLayout ll_trains;
	/**
	 * Sent to the price lookup. It is "0" for a hospital target and taken from the intent's
	 * "level" extra for a doctor.
	 */
	private String level;
	/**
	 * List price set by getPrice and the cap for every deduction check; it stays 0 until the first
	 * price request succeeds.
	 */
	protected double orgMoney;
	/**
	 * Amount sent as actualPrice. getActualMoney never sets it below 0.01.
	 */
	private double actualMoney;
	/**
	 * Ordered to match appointType's values, so strs[appointType] gives the label sent as "way".
	 */
	private String[] strs = new String[]{"康复住院","院内康复治疗","到家康复服务"};
	/**
	 * Only displayed; getActualMoney recomputes the voucher deduction from the text field, not
	 * from this field.
	 */
	protected long discountTrain;
	private double coupounPrice;
	/**
	 * The value -1 means no home-rehab profile has been filled in, which blocks confirm for type
	 * 2.
	 */
	private int profileId = -1;
	/**
	 * The value 0 means no coupon is chosen; it is sent as couponid either way.
	 */
	private int coupounId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appoint_detail);
		// Views must be bound before initData writes to them and before intEvent attaches
		// listeners.
		initView();
		initData();
		intEvent();
	}
	private void initView() {
		iv_time = (ImageView) findViewById(R.id.iv_time);
		tv_in_diagnosis = (TextView) findViewById(R.id.tv_in_diagnosis);
		tv_in_health = (TextView) findViewById(R.id.tv_in_health);
		tv_home_health = (TextView) findViewById(R.id.tv_home_health);
		et_sicker_name = (EditText) findViewById(R.id.et_sicker_name);
		tv_target = (TextView) findViewById(R.id.tv_target);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_canuse_point = (TextView) findViewById(R.id.tv_canuse_point);
		tv_Coupouns = (TextView) findViewById(R.id.tv_Coupouns);
		tv_trains = (TextView) findViewById(R.id.tv_trains);
		tv_select_coupouns = (TextView) findViewById(R.id.tv_select_coupouns);
		tv_coupon_discount = (TextView) findViewById(R.id.tv_coupon_discount);
		tv_discount_point = (TextView) findViewById(R.id.tv_discount_point);
		tv_discount_trains = (TextView) findViewById(R.id.tv_discount_trains);
		tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		
		et_point_num = (EditText) findViewById(R.id.et_point_num);
		et_select_trains = (EditText) findViewById(R.id.et_select_trains);
		et_requirment = (EditText) findViewById(R.id.et_requirment);
		ll_trains = (LinearLayout) findViewById(R.id.ll_trains);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		// One dialog is shared by the points and voucher inputs. Each opening replaces its
		// callback, so the entered number goes to whichever field opened it last.
		dialogInput = new DialogInputNum(context);
	}
	private void initData() {
		// 初始化预约对象和就医人名字
		String flag = getIntent().getStringExtra("flag");
		// The flag selects which bean to read. If it matches neither screen, doctorId and level
		// stay null and the target text stays as laid out.
		if("HospitaDetailsActivity".equals(flag)){
			HospitalBean hosipital = (HospitalBean) getIntent().getSerializableExtra("HospitalBean");
			String target = hosipital.getHospitalName() + " " + hosipital.getDepartment();
			tv_target.setText( "" +target	);
			level = "0";
			doctorId = hosipital.getUserid();
		}else if("DoctorDetailsActivity".equals(flag)){
			DoctorBean doctor = (DoctorBean) getIntent().getSerializableExtra("DoctorBean");
			String target = doctor.getRealname() + " " + doctor.getHospitalName() + " " + doctor.getDepartment();
			tv_target.setText( "" +target	);
			level = getIntent().getStringExtra("level");
			doctorId = doctor.getUserid();
		}
		flushItem();
		et_sicker_name.setText("" + Constant.bean.getUsername());
		// Asynchronous; the balance labels fill in only when the request succeeds.
		getBaseData();
	}
	/**
	 * 获取用户优惠券和点点豆信息
	 */
	private void getBaseData() {
		// The user number comes from preferences and falls back to an empty string.
		HttpUtil.get(Constant.IP + "api/v1/user/getRate?userid="
				+ PreferenceUtils.getPrefString(context, "userNo", ""),
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getBoolean("status")) {
								List<UserCoupounBean> list = JSON.parseArray(response
										.getString("result"), UserCoupounBean.class);
								// Only the first record of the result list is shown; an empty or
								// missing list leaves the labels unchanged.
								if (list != null && list.size() > 0) {
									UserCoupounBean userBaseBean = list.get(0);
									setCouspounData(userBaseBean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 设置优惠券和点点豆
	 * @param userBaseBean
	 */
	protected void setCouspounData(UserCoupounBean userBaseBean) {
		tv_canuse_point.setText(userBaseBean.getGold() +"豆可用");
		tv_Coupouns.setText(userBaseBean.getCouponNumber()+"张优惠券");
		tv_trains.setText(userBaseBean.getTrainNumbe()+"次居家训练券");

	}
	
	// 根据usertype显示可预约的选项
	private void flushItem() {
		// usertype is a string of digits, each enabling one kind. For example, "02" shows hospital
		// stay and home service and hides in-hospital treatment. A null extra leaves all three
		// options as laid out.
		String userType = getIntent().getStringExtra("usertype");
		if (userType != null) {
			if (userType.contains("0")) {
				tv_in_diagnosis.setVisibility(View.VISIBLE);
			} else {
				tv_in_diagnosis.setVisibility(View.GONE);
			}
			if (userType.contains("1")) {
				tv_in_health.setVisibility(View.VISIBLE);
			} else {
				tv_in_health.setVisibility(View.GONE);
			}
			if (userType.contains("2")) {
				tv_home_health.setVisibility(View.VISIBLE);
			} else {
				tv_home_health.setVisibility(View.GONE);
			}
		}
	}
	
	private void intEvent() {
		// 选择时间
		iv_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 is handled in onActivityResult, which sets date and the time
				// label.
				startActivityForResult(new Intent(context, SelectAppointActivity.class).putExtra("appointType", appointType), 1);
			}
		});
		
		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This passes the current appointType to the time picker, as iv_time does.
				startActivityForResult(new Intent(context, SelectAppointActivity.class).putExtra("appointType", appointType), 1);
			}
		});
		
		// 康复住院
		tv_in_diagnosis.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appointType = 0;
				appointSelect();
				clearDiscount();
				// The chosen time is dropped on every type change, so a time picked for another
				// appointment type is never submitted.
				clearDate();
			}
		});
		// 院内康复治疗
		tv_in_health.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appointType = 1;
				appointSelect();
				clearDate();
			}
		});
		// 到家康复服务
		tv_home_health.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appointType = 2;
				appointSelect();
				clearDate();
				// 跳转到康复资料补充界面
				startActivityForResult(new Intent(context, ReplenishProfitActivity.class), 2);
			}
		});
		
		//进入优惠券选择界面
		tv_select_coupouns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 4 returns the coupon id and price, which feed getActualMoney.
				startActivityForResult(new Intent(context, MyCounpounsActivity.class), 4);
			}
		});
		
		//点点豆选择
		et_point_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		//训练券选择
		et_select_trains.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogTrain();
			}
			
		});
		
		bt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is blocked until the agreement box is checked.
				if(cb_xieyi.isChecked()){
					confirm();
				}else{
					ToastUtil.showToast("请选择阅读协议");
				}

			}
		});
		
		xieyi_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProtocolActivity.class).putExtra("type", 6));
			}
		});

	}
	private void clearDate() {
		date = null;
		tv_date.setText("请选择预约时间");
	}
	protected void showDialogTrain() {
		dialogInput.show();
		// The dialog is prefilled with the field's current value after it is shown.
		dialogInput.setStr(et_select_trains.getText().toString());
		dialogInput.setCallBack(new NumCallBack() {
			@Override
			public void getNum(long num) {
				et_select_trains.setText(num+"");
				// Each training voucher counts as 300 yuan. For example, 2 vouchers show "抵600元".
				discountTrain = 300* num;
				tv_discount_trains.setText("抵"+ discountTrain +"元");
				getActualMoney();
			}

		});
	}
	private void showDialog() {
			dialogInput.show();
			dialogInput.setStr(et_point_num.getText().toString());
			dialogInput.setCallBack(new NumCallBack() {
				@Override
				public void getNum(long num) {
					et_point_num.setText(num+"");
					// The rate is 200 points per yuan. For example, 150 points give 0.75 before
					// formatting for the label.
					double disCount = (double) num/200;
					double pointDiscount = CommonUtil.formatDouble2(disCount);
					tv_discount_point.setText("抵"+pointDiscount+"元");
					getActualMoney();
				}

			});
	}
	
	
	/**
	 * 确定
	 */
	protected void confirm() {
		RequestParams params = new RequestParams();
		//预约选项
		if(appointType == -1){
			ToastUtil.showToast("请选择预约选项");
			return;
		}
		//预约时间
		if(date == null){
			ToastUtil.showToast("请选择预约时间");
			return;
		}
		if(appointType == 2){
			if(profileId == -1){
				ToastUtil.showToast("请完善居家康复资料");
				return;
			}
		}
		
		// isuserid is the logged-in user; userid is the hospital or doctor being booked.
		params.put("isuserid", PreferenceUtils.getPrefString(context, "userNo", ""));
		params.put("userid", doctorId);
		params.put("object", ""+tv_target.getText().toString());
		params.put("way", strs[appointType]);
		params.put("type", ""+appointType);
		String pointStr = et_point_num.getText().toString();
		long pointNum = 0;
		// An empty field counts as 0 points; otherwise the text must be an integer.
		if(!TextUtils.isEmpty(pointStr)){
			pointNum = Integer.parseInt(pointStr);
		}
		// The parameter keys are spelled as the server receives them.
		params.put("toltalMoney", orgMoney);
		params.put("actualPrice", actualMoney);
		params.put("gold", pointNum);
		params.put("couponid", coupounId);
		params.put("requirement", ""+et_requirment.getText().toString());
		// The appointment time is sent as epoch milliseconds.
		params.put("preTime", date.getTime());
		String trains = et_select_trains.getText().toString();
		int trainNum = 0;
		if(!TextUtils.isEmpty(trains)){
			trainNum = Integer.parseInt(trains);
		}
		params.put("useNumber", trainNum);
		
		// The patient-name check runs after the params are built, but still before anything is
		// posted.
		if(TextUtils.isEmpty(et_sicker_name.getText().toString())){
			ToastUtil.showToast("请输入就医病人姓名");
			return;
		}
		
		params.put("suffererName", et_sicker_name.getText().toString());
		// Holds -1 for types 0 and 1 when no profile was filled in.
		params.put("expendId", profileId);
		
		HttpUtil.post(Constant.IP + "api/v1/prepare/create", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.v("big_s", response.toString());
							if (response.getBoolean("status")) {
								Log.v("order", response.toString());
								ToastUtil.showToast("订单提交成功");
								AppointOrderBean orderBean = JSON.parseObject(
										response.getString("result"),
										AppointOrderBean.class);
								// A positive server-side price leads to the payment screen with
								// the whole order. Otherwise the order detail screen opens by
								// order code.
								if(orderBean.getActualPrice() > 0){
									startActivity(new Intent(context, CreateOrderOKActivity.class).putExtra("appointOrder", orderBean));
								}else{
									startActivity(new Intent(context, AppointOrderDetailActivity.class).putExtra("orderCode", orderBean.getOrderCode()));

								}
							}else{
								// On a false status, the server's errormsg is shown as is.
								ToastUtil.showToast(response.getString("errormsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	
	/**
	 * 清除抵扣信息
	 */
	protected void clearDiscount() {
		clearPoint();
		clearCoupon();
		clearTrain();
		
		// Resets the payable amount to the current list price, which is 0 or the previous type's
		// price if getPrice has not answered yet.
		actualMoney = orgMoney;
		tv_actual_money.setText(actualMoney+"元");
	}
	
	private void clearPoint() {
		et_point_num.setText("0");
		tv_discount_point.setText("抵0元");
	}
	private void clearCoupon() {
		tv_coupon_discount.setText("抵0元");
		coupounId = 0;
		coupounPrice = 0;
		// Shows the count of selected coupons; onActivityResult sets it to "1".
		tv_select_coupouns.setText("0");
	}
	private void clearTrain(){
		et_select_trains.setText("0");
		tv_discount_trains.setText("抵0元");
	}

	/**
	 * 获取抵扣，计算实际费用
	 */
	private double getActualMoney() {
		// The counts are read back from the text fields, which the clear methods set to "0".
		double pointNum = Double.parseDouble( et_point_num.getText().toString());
		int trainNum = Integer.parseInt( et_select_trains.getText().toString() );
		double money ;
		// The checks run in the order points, then coupon, then vouchers. The first deduction that
		// alone exceeds the list price clears the other two and fixes the amount at 0.01. For
		// example, with a price of 100, 30000 points are worth 150, so the coupon and vouchers are
		// cleared.
		if(pointNum / 200 > orgMoney){
			ToastUtil.showToast("点点豆金额已抵扣所有金额");
			clearCoupon();
			clearTrain();
			tv_actual_money.setText("0.01元");
			return actualMoney = 0.01;
		}
		if(coupounPrice > orgMoney ){
			ToastUtil.showToast("优惠券金额已抵扣所有金额");
			clearPoint();
			clearTrain();
			tv_actual_money.setText("0.01元");
			return actualMoney = 0.01;
		}
		if(trainNum*300 > orgMoney){
			ToastUtil.showToast("训练券金额已抵扣所有金额");
			clearPoint();
			clearCoupon();
			tv_actual_money.setText("0.01元");
			return actualMoney = 0.01;
		}else{

			// Example: a price of 500 with 2000 points (10), 1 voucher (300) and a 50 coupon gives
			// 140. If the deductions together pass the price, 0.01 is used.
			money = orgMoney - pointNum / 200 - trainNum* 300 - coupounPrice;
			if(money < 0 ){
				money = 0.01;
			}
			tv_actual_money.setText(CommonUtil.formaterDouble(money) + "元");

		}
		return actualMoney = money;
	}
	
	private void appointSelect() {
		// Highlights the chosen option and shows the voucher rows only for home service. Types 0
		// and 1 reset the patient name to the user, while type 2 leaves it for the profile screen
		// to fill. Each of the three kinds clears deductions and fetches its price.
		switch (appointType) {
			case 0:
				tv_in_diagnosis.setBackgroundColor(this.getResources().getColor(R.color.txt_yellow_red));
				tv_in_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_home_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				et_sicker_name.setText(Constant.bean.getUsername());
				tv_trains.setVisibility(View.GONE);
				ll_trains.setVisibility(View.GONE);
				tv_discount_trains.setVisibility(View.GONE);
				clearDiscount();
				getPrice();
				break;
			case 1:
				tv_in_diagnosis.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_in_health.setBackgroundColor(this.getResources().getColor(R.color.txt_yellow_red));
				tv_home_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				et_sicker_name.setText(Constant.bean.getUsername());
				tv_trains.setVisibility(View.GONE);
				ll_trains.setVisibility(View.GONE);
				tv_discount_trains.setVisibility(View.GONE);
				clearDiscount();
				getPrice();
				break;
			case 2:
				tv_in_diagnosis.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_in_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_home_health.setBackgroundColor(this.getResources().getColor(R.color.txt_yellow_red));
				tv_trains.setVisibility(View.VISIBLE);
				ll_trains.setVisibility(View.VISIBLE);
				tv_discount_trains.setVisibility(View.VISIBLE);
				clearDiscount();
				getPrice();
				break;
				
			// Reached only when appointType is outside 0 to 2. It hides the voucher rows and
			// unhighlights every option without fetching a price.
			default:
				tv_trains.setVisibility(View.GONE);
				ll_trains.setVisibility(View.GONE);
				tv_discount_trains.setVisibility(View.GONE);
				tv_in_diagnosis.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_in_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				tv_home_health.setBackgroundColor(this.getResources().getColor(R.color.navigation_bg));
				et_sicker_name.setText(Constant.bean.getUsername());
				break;
		}
	}
	
	/**
	 * 根据不同的选项和康复师等级，显示不同的价格
	 */
	private void getPrice() {
		// The price depends on both the level and the appointment type.
		HttpUtil.get(Constant.IP + "api/v1/level/getLevel?level=" + level 
				+ "&type=" + appointType,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.v("header", response.toString());
						try {
							if (response.getBoolean("status")) {
								String price = response.getJSONObject("result").getString("price"); 
								tv_price.setText(price + "元");
								tv_actual_money.setText(price + "元");
								// On success the list price replaces orgMoney and the payable
								// amount is reset to it.
								orgMoney = Double.parseDouble(price);
								actualMoney = orgMoney;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				String timeStr = data.getStringExtra("time");
				String dateStr = data.getStringExtra("date");
				if (!TextUtils.isEmpty(timeStr) && !TextUtils.isEmpty(dateStr)) {
					tv_date.setText(dateStr + timeStr);
					// The label joins the date and time without a space, but parsing needs the
					// "yyyy年MM月dd日 HH:mm" form with a space. A parse failure leaves date
					// unchanged, so confirm still blocks.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					try {
						date = sdf.parse(dateStr+ " "+timeStr);
						Log.v("date", date.getTime() + "date");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(requestCode == 2) { //补充资料
			 if(data != null){
				 String name = data.getStringExtra("name");
				 // Defaults to 0 if the profile screen returns no id.
				 profileId = data.getIntExtra("id", 0);
				 et_sicker_name.setText(name);
				 Log.v("big_s", profileId+"profileId");
			 }else{
				 profileId = -1;
			 }
			
		}else if(requestCode == 4){
			if(data != null){
				coupounId = data.getIntExtra("id", 0);
				// Defaults to 0 if no price is returned, so the coupon then deducts nothing.
				coupounPrice = data.getDoubleExtra("price", 0);
				tv_select_coupouns.setText("1");
				tv_coupon_discount.setText("抵"+coupounPrice+"元");
				getActualMoney();
			}
		}
	}
	
}
