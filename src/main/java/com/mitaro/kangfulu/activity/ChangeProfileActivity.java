/*
 * Shows and edits the logged-in user's profile: name, real name, sex, age, ID card number,
 * address, a grid of illness labels and three place toggles. onCreate binds the views and then
 * fetches the label list. Only after that request ends, whether it succeeds or not, does it fetch
 * the user, store the result in the shared Constant.bean and fill the form from it. Label
 * selection lives in the LabelBean objects of listLabel, which the grid adapter shares. Place
 * choices live in three boolean flags that both the load and the click handlers toggle. confirm
 * reads the form, the flags and the labels and posts them as one update request.
 */
package com.mitaro.kangfulu.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.SickTypeAdapter;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfileActivity extends BaseActivity {
	/**
	 * Points to the latest instance, set in onCreate, so other screens can reach it.
	 */
	public static ChangeProfileActivity activity;

	private EditText et_name;
	private TextView tv_change_pwd;
	private EditText et_pwd;
	private TextView tv_home;
	private TextView tv_area_hosipital;
	private TextView tv_city_hosipital;
	private MyGridView gv_sicktype;
	private Button bt_confirm;

	private EditText et_true_name;
	private EditText et_age;
	private EditText et_idcard_num;
	private EditText et_sex;
	private EditText et_address;

	/**
	 * Place choices: flushTextView paints each toggle from its flag, and confirm turns the flags
	 * into the type codes 0, 1 and 2.
	 */
	private boolean isHome;
	private boolean isAreaHosipital;
	private boolean isCityHosipital;

	private SickTypeAdapter sickLabelAdapter;
	/**
	 * Grid items: index 0 is the local 全部 (select-all) entry, followed by the labels from the
	 * server. The adapter is given this same list, so changing a bean's selection changes what the
	 * grid draws.
	 */
	private List<LabelBean> listLabel;
	/**
	 * Holds the last parsed label array from the server before it is appended to listLabel.
	 */
	private List<LabelBean> listLabelTemp;

	private Context context;
	private final static String tag = "ChangeProfileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_profile);
		context = this;
		activity = this;

		initView();
		initData();
		initEvent();

	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_true_name = (EditText) findViewById(R.id.et_true_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_age = (EditText) findViewById(R.id.et_age);
		et_address = (EditText) findViewById(R.id.et_address);
		et_idcard_num = (EditText) findViewById(R.id.et_idcard_num);
		et_sex = (EditText) findViewById(R.id.et_sex);

		gv_sicktype = (MyGridView) findViewById(R.id.gv_sicktype);

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_area_hosipital = (TextView) findViewById(R.id.tv_area_hosipital);
		tv_city_hosipital = (TextView) findViewById(R.id.tv_city_hosipital);

		bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}

	private void initData() {
		listLabel = new ArrayList<>();
		listLabelTemp = new ArrayList<>();

		sickLabelAdapter = new SickTypeAdapter(context, listLabel);

		LabelBean lableFirst = new LabelBean("全部");
		listLabel.add(lableFirst);
		gv_sicktype.setAdapter(sickLabelAdapter);
		// setUserInfo can only mark labels that are already in listLabel when it runs, so
		// getLabelData asks for the user once the label list has answered.
		getLabelData();
	}

	/**
	 * Without a stored userNo it only shows a toast. Otherwise it shows the progress dialog
	 * inherited from BaseActivity, fetches the user and dismisses the dialog on every outcome. A
	 * result replaces Constant.bean and fills the form; a missing "result" key throws
	 * JSONException, which is only printed.
	 */
	private void getUserInfo() {
		if (TextUtils.isEmpty(PreferenceUtils.getPrefString(context,
				"userNo", ""))) {
			ToastUtil.showToast("用户未登录");
		} else {
			String userNo = PreferenceUtils.getPrefString(context, "userNo", "");
			pDialog.show();
			HttpUtil.get(Constant.IP + "api/v1/user/" + userNo,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();

								if (response != null
										&& response.getString("result") != null) {
									Constant.bean = JSON.parseObject(
											response.getString("result"),
											UserBean.class);

									setUserInfo();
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
	 * Copies Constant.bean into the form. The ID card and real name fields stop being focusable
	 * once the server holds a value, so the user can only enter them while they are empty. Sex
	 * defaults to 男 when empty.
	 */
	protected void setUserInfo() {
		et_name.setText(Constant.bean.getUsername());
		if(TextUtils.isEmpty(Constant.bean.getIdcard())){
			et_idcard_num.setText("");
			et_idcard_num.setFocusable(true);
		}else{
			et_idcard_num.setText(Constant.bean.getIdcard());
			et_idcard_num.setFocusable(false);
		}
		
		et_age.setText(Constant.bean.getAge()+"");
		
		if(TextUtils.isEmpty(Constant.bean.getRealname())){
			et_true_name.setText("");
			et_true_name.setFocusable(true);
		}else{
			et_true_name.setText(Constant.bean.getRealname());
			et_true_name.setFocusable(false);
		}
		if (TextUtils.isEmpty(Constant.bean.getSex())) {
			et_sex.setText("男");
		} else {
			et_sex.setText(Constant.bean.getSex());
		}

		if (TextUtils.isEmpty(Constant.bean.getAddress())) {			
			et_address.setText("");
		} else {
			et_address.setText(Constant.bean.getAddress());
		}

		// Selects each label whose id, turned into a string, appears in the user's label
		// collection, and clears the rest. Index 0 goes through the same test.
		if (Constant.bean.getLable() != null
				&& Constant.bean.getLable().size() > 0) {
				for (int j = 0; j < listLabel.size(); j++) {
					  
					if (Constant.bean.getLable().contains(listLabel.get(j).getId()+"")){
						listLabel.get(j).setSelect(true);
						Log.v("big_ss",listLabel.get(j).getLableName());
					} else {
						listLabel.get(j).setSelect(false);
					}
				}
		}

		for (int i = 0; i < listLabel.size(); i++) {
			Log.v("big_s",listLabel.get(i).getLableName()+"=="+listLabel.get(i).isSelect());
				
		}
		// Passes the same list back and redraws so the grid shows the new selection.
		sickLabelAdapter.setList(listLabel);
		sickLabelAdapter.notifyDataSetChanged();

		// Each code toggles its flag instead of setting it, starting from the current value. With
		// all flags false, "0-2" selects home and city hospital, while "0-0" leaves home
		// unselected. Codes other than 0, 1 and 2 are ignored.
		if (Constant.bean.getType() != null) {
			String type = Constant.bean.getType();
			if(!TextUtils.isEmpty(Constant.bean.getType())){
				// type holds the selected places separated by "-"
				String[] typeArr = type.split("-");
				for(int i=0;i<typeArr.length;i++){
					if(!TextUtils.isEmpty(typeArr[i])){
						
						if(typeArr[i].equals("0")){
							if(isHome){
								isHome = false;
							}else{
								isHome  = true;
							}
							flushTextView(tv_home, isHome);						
						}else if(typeArr[i].equals("1")){
							if(isAreaHosipital){
								isAreaHosipital = false;
							}else{
								isAreaHosipital = true;
							}
							flushTextView(tv_area_hosipital, isAreaHosipital);
						}else if(typeArr[i].equals("2")){
							if(isCityHosipital){
								isCityHosipital = false;
							}else{
								isCityHosipital = true;
							}
							flushTextView(tv_city_hosipital, isCityHosipital);
						}
					}
				}
			}
		}

	}

	private void initEvent() {
		gv_sicktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the first item selects or clears all labels
				if (position == 0) {
					if (listLabel.get(0).isSelect()) {
						for (int i = 0; i < listLabel.size(); i++) {
							listLabel.get(i).setSelect(false);
						}
					} else {
						for (int i = 0; i < listLabel.size(); i++) {
							listLabel.get(i).setSelect(true);
						}
					}
				} else {
					// Any other item flips only its own selection.
					listLabel.get(position).setSelect(
							!listLabel.get(position).isSelect());
				}
				// Index 0 is then recomputed from index 1 onward. With three server labels all
				// selected, deselecting one clears 全部. With no server labels the loop is empty, so
				// 全部 stays selected.
				boolean isAllSelect = true;
				for (int i = 1; i < listLabel.size(); i++) {
					if (!listLabel.get(i).isSelect()) {
						isAllSelect = false;
						break;
					}
				}
				listLabel.get(0).setSelect(isAllSelect);
				sickLabelAdapter.setList(listLabel);
				sickLabelAdapter.notifyDataSetChanged();
			}
		});

		// Each place toggle flips its flag and repaints itself; the flags are read only when
		// confirm builds the request.
		tv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHome) {
					isHome = false;
				} else {
					isHome = true;
				}
				flushTextView(tv_home, isHome);

			}
		});

		tv_area_hosipital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAreaHosipital) {
					isAreaHosipital = false;
				} else {
					isAreaHosipital = true;
				}
				flushTextView(tv_area_hosipital, isAreaHosipital);
			}
		});

		tv_city_hosipital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCityHosipital) {
					isCityHosipital = false;
				} else {
					isCityHosipital = true;
				}
				flushTextView(tv_city_hosipital, isCityHosipital);
			}
		});
		
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}
	
	/**
	 * Checks user name, real name, sex and age in that order and shows a toast only for the first
	 * empty one. Address and ID card may be left empty.
	 */
	private void confirm() {
		String userName =  et_name.getText().toString();
		String trueName =  et_true_name.getText().toString();
		String sex =  et_sex.getText().toString();
		String age =  et_age.getText().toString();
		String idCard =  et_idcard_num.getText().toString();
		String address =  et_address.getText().toString();
		
		if(TextUtils.isEmpty(userName)){
			ToastUtil.showToast("用户名不能为空");
		}else if(TextUtils.isEmpty(trueName)){
			ToastUtil.showToast("真实姓名不能为空");
		}else if(TextUtils.isEmpty(sex)){
			ToastUtil.showToast("性别不能为空");
		}else if(TextUtils.isEmpty(age)){
			ToastUtil.showToast("年龄不能为空");
		}else{
			if(!TextUtils.isEmpty(idCard)){
				// Sends the ID number in lower case, so an ID ending in X is sent ending in x.
				idCard = idCard.toLowerCase();
			}
			RequestParams params = new RequestParams();
			if(!TextUtils.isEmpty(PreferenceUtils.getPrefString(context,
					"userNo", ""))){
				params.put("userid", PreferenceUtils.getPrefString(context,
						"userNo", ""));
				params.put("address", address+"");
				params.put("username", userName);
				// This empty value is replaced by the types string built below.
				params.put("types", "");
				params.put("sex", sex);
				params.put("age", age);
				params.put("idcard", idCard);
				params.put("realname", trueName);
				
				// Joins the ids of the selected labels, adding a comma after each one except the
				// item at the last index. Selecting indices 1 and 3 of four items gives "id1,id3".
				// Index 0 is included whenever 全部 is selected.
				String ids = "";
				for (int i = 0; i < listLabel.size(); i++) {
					if (listLabel.get(i).isSelect()) {
						if (i == listLabel.size() - 1) {
							ids += listLabel.get(i).getId();
						} else {
							ids += listLabel.get(i).getId() + ",";
						}
					}
				}
				params.put("ids", ids);
				
				// Appends one code for each selected place. Home and city hospital give "0,2",
				// home alone gives "0,", and city hospital alone gives "2".
				String types = "";
				if(isHome){
					types+="0,";
				}
				if(isAreaHosipital){
					types+="1,";
				}
				if(isCityHosipital){
					types+="2";
				}
				params.put("types", types);				
				// userStatus is sent only when a user has been loaded into Constant.bean.
				if (Constant.bean != null) {
					params.put("userStatus", Constant.bean.getUserStatus());
				}
				
				pDialog.show();
				HttpUtil.post(Constant.IP + "api/v1/user/update", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.v(tag, "" + response);

								try {
									pDialog.dismiss();
									
									// When status is true, the screen closes and, if MainActivity
									// has a live static instance, swithToMy is called on it. Any
									// other response has its errormsg shown in a toast.
									if (response != null
											&& response.getBoolean("status")) {
										ToastUtil.showToast("信息修改成");
										finish();
										if(MainActivity.activity != null){
											MainActivity.activity.swithToMy();
										}
									} else if (response != null) {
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
								Log.v(tag, "" + errorResponse);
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
		
			}else{
				ToastUtil.showToast("未登录");
			}
		}
	}

	/**
	 * Paints a place toggle with the selected or the unselected background and text colors.
	 */
	private void flushTextView(TextView tv, boolean select) {
		if (select) {
			tv.setBackgroundColor(getResources().getColor(
					R.color.appoint_item_bg_select));
			tv.setTextColor(getResources().getColor(
					R.color.appoint_item_txt_select));
		} else {
			tv.setBackgroundColor(getResources().getColor(
					R.color.appoint_item_bg_unselect));
			tv.setTextColor(getResources().getColor(
					R.color.appoint_item_txt_unselect));

		}
	}

	/**
	 * Requests the type-0 labels and appends them after 全部. Every outcome then calls getUserInfo,
	 * including a JSON parse error, so the form still fills when the labels fail to load.
	 */
	private void getLabelData() {

		HttpUtil.get(Constant.IP + "api/v1/lable/getByType?type=0",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						if (response != null) {
							try {
								if (response.getBoolean("status")) {
									listLabelTemp = JSON.parseArray(
											response.getString("result"),
											LabelBean.class);

									if (listLabelTemp != null
											&& listLabelTemp.size() > 0) {
										listLabel.addAll(listLabelTemp);
										sickLabelAdapter.setList(listLabel);
										sickLabelAdapter.notifyDataSetChanged();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						getUserInfo();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						getUserInfo();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						getUserInfo();
					}
				});
	}

}
