/*
 * Fills the "my" profile screen from the user record fetched for the userNo held in preferences,
 * then switches the layout between a common-user view and a specialist view. onActivityCreated
 * starts the asynchronous fetch, wires every click listener, and builds the share QR code from the
 * same userNo. When the response arrives, the parsed record is stored in the shared static
 * Constant.bean, isCommonUser is derived from its status, and flushStatu shows or hides the
 * panels. Click handlers read Constant.bean and isCommonUser at click time, so their routing
 * follows whatever the last response set. Logging out or a bad response clears both the stored
 * userNo and Constant.bean.
 */
package com.mitaro.kangfulu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.AppointSumActivity;
import com.mitaro.kangfulu.activity.ChangeProfileActivity;
import com.mitaro.kangfulu.activity.ChangePwdActivity;
import com.mitaro.kangfulu.activity.CustomerServiceActivity;
import com.mitaro.kangfulu.activity.HomeTrainActivity;
import com.mitaro.kangfulu.activity.LoadingActivity;
import com.mitaro.kangfulu.activity.LoginActivity;
import com.mitaro.kangfulu.activity.MyCounpounsActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.specialty.AppointedRecordActivity;
import com.mitaro.kangfulu.activity.specialty.SpeChangeHospitalActivity;
import com.mitaro.kangfulu.activity.specialty.SpePersonalChangeActivity;
import com.mitaro.kangfulu.activity.specialty.UpLoadArticlecActivity;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ImageUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.DialogShowImage;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {

	
	private String tag="MyFragment";
	private TextView update_tv,tv_username,tv_true_name,tv_sex,tv_age,tv_idcard_num;
	private TextView tv_address,tv_point_bean,tv_agreement_times,tv_user_train,tv_total_train;
	private TextView tv_coupouns,tv_appoint_detail,customerservice;
	private Button bt_login_out;
	private LinearLayout ll_spe_detail,ll_common_share,ll_spe_up,ll_my_article;
	
	private LinearLayout ll_train,ll_cpupouns;
	private TextView tv_exchange,tv_appoint_record,tv_up_load;
	
	private TextView tv_hosipital_name,tv_department,tv_depart_name,tv_heal,tv_depart_man,tv_depart_phone;
	private TextView tv_heal_man,tv_heal_phone,tv_tuijian,tv_article_num;
	private ImageView qr_iv,my_recommend_iv;
	/**
	 * The share link behind both QR images; built once in onActivityCreated and only logged again
	 * on click.
	 */
	private String url;
	
	//修改密码
	private TextView tv_change_pwd;
	
	/**
	 * Holds the first QR bitmap, so tapping either QR image enlarges that one image.
	 */
	private DialogShowImage dialogShowImage;
	/**
	 *  是否是普通用户
	 */
	private boolean isCommonUser=true;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		
		
		return view;
	}

	/**
	 * Only looks up views; listeners wait for initEvent, and text waits for the server data.
	 */
	private void initView(View view) {
		update_tv=(TextView)view.findViewById(R.id.update_tv);
		tv_username=(TextView)view.findViewById(R.id.tv_username);
		tv_true_name=(TextView)view.findViewById(R.id.tv_true_name);
		tv_sex=(TextView)view.findViewById(R.id.tv_sex);
		tv_age=(TextView)view.findViewById(R.id.tv_age);
		tv_idcard_num=(TextView)view.findViewById(R.id.tv_idcard_num);
		tv_address=(TextView)view.findViewById(R.id.tv_address);
		tv_point_bean=(TextView)view.findViewById(R.id.tv_point_bean);
		tv_agreement_times=(TextView)view.findViewById(R.id.tv_agreement_times);
		tv_user_train=(TextView)view.findViewById(R.id.tv_user_train);
		tv_total_train=(TextView)view.findViewById(R.id.tv_total_train);
		tv_coupouns=(TextView)view.findViewById(R.id.tv_coupouns);
		
		tv_appoint_detail=(TextView)view.findViewById(R.id.tv_appoint_detail);
		customerservice=(TextView)view.findViewById(R.id.customerservice);
		bt_login_out=(Button)view.findViewById(R.id.bt_login_out);
		
		ll_spe_detail=(LinearLayout)view.findViewById(R.id.ll_spe_detail);
		ll_common_share=(LinearLayout)view.findViewById(R.id.ll_common_share);
		ll_spe_up=(LinearLayout)view.findViewById(R.id.ll_spe_up);
		ll_my_article=(LinearLayout)view.findViewById(R.id.ll_my_article);
		ll_train=(LinearLayout)view.findViewById(R.id.ll_train);
		ll_cpupouns=(LinearLayout)view.findViewById(R.id.ll_cpupouns);
		
		tv_exchange=(TextView)view.findViewById(R.id.tv_exchange);
		tv_appoint_record=(TextView)view.findViewById(R.id.tv_appoint_record);
		tv_up_load=(TextView)view.findViewById(R.id.tv_up_load);
		
		tv_hosipital_name=(TextView)view.findViewById(R.id.tv_hosipital_name);
		tv_department=(TextView)view.findViewById(R.id.tv_department);
		tv_depart_name=(TextView)view.findViewById(R.id.tv_depart_name);
		tv_heal=(TextView)view.findViewById(R.id.tv_heal);
		tv_depart_man=(TextView)view.findViewById(R.id.tv_depart_man);
		tv_depart_phone=(TextView)view.findViewById(R.id.tv_depart_phone);
		tv_heal_man=(TextView)view.findViewById(R.id.tv_heal_man);
		tv_heal_phone=(TextView)view.findViewById(R.id.tv_heal_phone);
		tv_tuijian=(TextView)view.findViewById(R.id.tv_tuijian);
		tv_article_num=(TextView)view.findViewById(R.id.tv_article_num);
		
		qr_iv=(ImageView)view.findViewById(R.id.qr_iv);
		
		my_recommend_iv=(ImageView)view.findViewById(R.id.my_recommend_iv);
		tv_change_pwd=(TextView)view.findViewById(R.id.tv_change_pwd);
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData returns at once and its callback fills the views later, so initEvent's
		// listeners are active while the values are still blank.
		initData();
		initEvent();
		// With no stored userNo the link still builds, ending in an empty isuserid value.
		url=Constant.IP+"api/v1/user/share?isuserid="+PreferenceUtils.getPrefString(getActivity(), "userNo", "");
		
		Log.i("url_",url+"==");
		// Two separate QR bitmaps are made from the same link; the first is shared by
		// my_recommend_iv and the dialog, the second goes only to qr_iv.
		Bitmap bitmap = ImageUtil.createQRImage(url);
		my_recommend_iv.setImageBitmap(bitmap);
		qr_iv.setImageBitmap(ImageUtil.createQRImage(url));
		
		dialogShowImage=new DialogShowImage(getActivity(), bitmap);
	}


	public void initData() {
		// An empty stored userNo means nobody is logged in: it shows a toast and sends no request.
		if(TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))){
			ToastUtil.showToast("用户未登录");
		}else{
			String userNo=PreferenceUtils.getPrefString(getActivity(), "userNo", "");
			Log.i("userNo", userNo+"==");
			HttpUtil.get(Constant.IP+"api/v1/user/"+userNo, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// The record is accepted only when the response exists, its "result"
						// string is non-empty and "status" is true; if either key is missing,
						// getString or getBoolean throws and the catch below only prints the
						// trace, with no re-login.
						if(response!=null&&!TextUtils.isEmpty(response.getString("result"))&&response.getBoolean("status")){
							Log.v(tag, response.toString());
							// The parsed record goes into the app-wide Constant.bean, which other
							// screens and this fragment's click handlers read later.
							Constant.bean = JSON.parseObject(response.getString("result"), UserBean.class);
							setUserInfo();
						} else if(getActivity()!=null){
//							如果获取不了用户信息，就重新登录
							ToastUtil.showToast("用户信息异常，请重新登录");
							// Clearing userNo and the shared bean makes the next initData call
							// take the not-logged-in branch; this path runs only while the
							// fragment is still attached to an activity.
							PreferenceUtils.setPrefString(getActivity(), "userNo", "");
							Constant.bean=null;
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				

			});
		}
	}

	/**
	 * Runs on the response callback after Constant.bean is set; every field is shown before the
	 * status checks decide which panels stay visible.
	 */
	protected void setUserInfo() {
		tv_username.setText(Constant.bean.getUsername());
		tv_true_name.setText(Constant.bean.getRealname());
		tv_sex.setText(Constant.bean.getSex());
		tv_age.setText(""+Constant.bean.getAge());
		tv_idcard_num.setText(Constant.bean.getIdcard());
		tv_address.setText(Constant.bean.getAddress());
		tv_point_bean.setText(Constant.bean.getGold()+"豆");
		tv_user_train.setText("已使用"+Constant.bean.getTrainUse()+"次");
		tv_total_train.setText("可使用"+Constant.bean.getTrainNumbe()+"次");
		tv_coupouns.setText(Constant.bean.getCouponNumber()+"张");
		// Status "0", "1" or "2" marks a common user and "3" or "4" a specialist; for example
		// status "3" sets false, so tv_agreement_times shows getIsprepare() and the hospital
		// fields are filled.
		if (Constant.bean.getUserStatus().equals("0")||Constant.bean.getUserStatus().equals("1")||Constant.bean.getUserStatus().equals("2")) {
			isCommonUser=true;
		}else if ("3".equals(Constant.bean.getUserStatus())||"4".equals(Constant.bean.getUserStatus())) {
			isCommonUser=false;
		}
		
		if(!isCommonUser){
			tv_agreement_times.setText(Constant.bean.getIsprepare()+"次");
			tv_article_num.setText(Constant.bean.getArticleNumber()+"次");
			// Without the details object, the seven hospital fields are cleared so text from an
			// earlier load does not linger.
			if (Constant.bean.getDetails()!=null) {
				tv_hosipital_name.setText(Constant.bean.getDetails().getHospitalName());
				tv_depart_name.setText(Constant.bean.getDetails().getDepartment());
				tv_heal.setText(Constant.bean.getDetails().getLevelName());
				tv_depart_man.setText(Constant.bean.getDetails().getDepartPerson());
				tv_depart_phone.setText(Constant.bean.getDetails().getDepartPhone());
				tv_heal_man.setText(Constant.bean.getDetails().getBranchPerson());
				tv_heal_phone.setText(Constant.bean.getDetails().getBranchPhone());
			}else{
				tv_hosipital_name.setText("");
				tv_depart_name.setText("");
				tv_heal.setText("");
				tv_depart_man.setText("");
				tv_depart_phone.setText("");
				tv_heal_man.setText("");
				tv_heal_phone.setText("");
			}
			
			
		}else{
			// Common users see their own booking count from getPreparedRecord instead of the
			// specialist counts.
			tv_agreement_times.setText(Constant.bean.getPreparedRecord()+"次");
		}
		// Status "5" matches neither group, so isCommonUser keeps its last value (true on a first
		// load); flushStatu applies that view, and the check below then hides the specialist panel
		// again regardless.
		flushStatu();
		
		// 状态为5时隐藏专科信息
		if (Constant.bean!=null&&"5".equals(Constant.bean.getUserStatus())) {
			ll_spe_detail.setVisibility(View.GONE);
			
		}
	}
	/*
	 * 根据身份更新界面：0、1、2为普通用户，3、4为专科用户
	 */
	private void flushStatu() {
		// Each branch sets the same views in opposite ways, so switching between roles on a reload
		// fully replaces the earlier layout.
		if(isCommonUser){
			//如果是普通用户
			//隐藏上传文章
			ll_spe_detail.setVisibility(View.GONE);
			ll_common_share.setVisibility(View.VISIBLE);
			ll_spe_up.setVisibility(View.GONE);
			tv_exchange.setText("说明");
			ll_my_article.setVisibility(View.GONE);
			tv_appoint_record.setText("预约记录");
			ll_train.setVisibility(View.VISIBLE);
			ll_cpupouns.setVisibility(View.VISIBLE);
			tv_appoint_detail.setText("预约详情");
		}else{
			ll_spe_detail.setVisibility(View.VISIBLE);
			ll_common_share.setVisibility(View.GONE);
			ll_spe_up.setVisibility(View.VISIBLE);
			tv_exchange.setText("兑换");
			ll_my_article.setVisibility(View.VISIBLE);
			tv_appoint_record.setText("被预约记录");
			tv_appoint_detail.setText("被预约记录");
			ll_train.setVisibility(View.GONE);
			ll_cpupouns.setVisibility(View.GONE);
		}
	}
	
	private void initEvent() {
		tv_change_pwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),ChangePwdActivity.class));
			}
		});
		/**
		 * 我的卡卷
		 */
		ll_cpupouns.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyCounpounsActivity.class).putExtra("type", "myFragment"));
			}
		});
		// 客服
		customerservice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
			}
		});
		
		// 修改个人信息
		update_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 3 opens the personal editor, 4 opens the hospital editor, and everything
				// else opens the general profile editor. Nothing opens until Constant.bean is loaded.
				if(Constant.bean==null){
					return;
				}
				if(Constant.bean.getUserStatus().equals("3")){
					startActivity(new Intent(getActivity(),SpePersonalChangeActivity.class));
				}else if (Constant.bean.getUserStatus().equals("4")) {
					startActivity(new Intent(getActivity(),SpeChangeHospitalActivity.class));
				}else{
					startActivity(new Intent(getActivity(), ChangeProfileActivity.class));
				}
			}
		});
		
		// 常用用户&专科用户，查看预约详情/医生查看详情
		tv_appoint_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Common users go to their booking summary, while specialists go to the list of
				// bookings made with them.
				if(isCommonUser){
					startActivity(new Intent(getActivity(),AppointSumActivity.class));
				}else{
					startActivity(new Intent(getActivity(),AppointedRecordActivity.class));
				}
			}
		});
		
		// 退出登录
		bt_login_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both the stored userNo and the shared bean before leaving, so the loading
				// screen starts with no user.
				PreferenceUtils.setPrefString(getActivity(), "userNo", "");
				Constant.bean=null;
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoadingActivity in
				// the back stack, and finishing the host keeps this screen from being returned to.
				startActivity(new Intent(getActivity(), LoadingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
		});
		
		// 说明/兑换
		tv_exchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 13 is passed for common users and 12 for specialists; the "isCommon" extra
				// is true exactly when isCommonUser is false.
				int type=13;
				if(!isCommonUser){
					type=12;
				}
				startActivity(new Intent(getActivity(), ProtocolActivity.class).putExtra("type", type).putExtra("isCommon", !isCommonUser));
			}
		});

		tv_up_load.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UpLoadArticlecActivity.class));
			}
		});
		
		// The training entry is hidden for specialists by flushStatu, so in practice only common
		// users reach it.
		ll_train.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), HomeTrainActivity.class));
			}
		});
		
		tv_tuijian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RecommendActivity.class));
			}
		});
		
		tv_appoint_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only specialists open the booking record here; for common users the tap does
				// nothing.
				if (!isCommonUser) {
					//专业用户
					startActivity(new Intent(getActivity(), AppointedRecordActivity.class));
				}
			}
		});
		
		//分享
		ll_common_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent(getActivity(), RecommendActivity.class));
			}
		});
		
		// Tapping this QR image opens the dialog with the shared first bitmap, not the second one
		// shown in qr_iv.
		qr_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("useridi", url+"++++");
				dialogShowImage.show();
			}
		});
		// Opens the same dialog as qr_iv, showing the bitmap this image already displays.
		my_recommend_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogShowImage.show();
			}
		});
		
	}

}
