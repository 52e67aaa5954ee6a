/*
 * An Android screen for viewing and editing a hospital account's registration profile. onCreate
 * builds the views. It then fetches the profile, stores it in the global Constant.bean and fills
 * the form. Only after that response does it load the disease label grid and restore the selected
 * type toggles. Picked images and a document are held as local paths, and the slot is chosen by
 * iv_type. On confirm, a background thread uploads each local file to OSS and signals a Handler,
 * and postData then posts every form field and OSS URL to the profile update endpoint.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ChangePwdActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.adapter.SickTypeAdapter;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.bean.UserDetailsBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.BitmapUtils;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;
import com.mitaro.kangfulu.views.DialogShowMsg;
import com.mitaro.kangfulu.views.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler field declared below.
 */
@SuppressLint("HandlerLeak")
public class SpeChangeHospitalActivity extends BaseActivity {

	private EditText et_institution;
	private EditText et_department;
	private EditText et_depart_phone;
	private EditText et_common_address;
	private EditText et_register_phone;
	private EditText et_depart_man;
	private EditText et_depart_man_phone;
	private EditText et_heal_man;
	private EditText et_heal_phone;
	private EditText et_real_name;
	private EditText et_idcard;
	private ImageView iv_avatar;
	private ImageView iv_zhichen;
	private ImageView iv_depart_url;
	private ImageView iv_other_url;
	private EditText et_input;
	private TextView tv_up_article;
	private TextView tv_home;
	private TextView tv_yuannei_kangfu;
	private TextView tv_yuannei_zhenduan;
	private TextView xieyi_tv;
	private TextView tv_private;
	private TextView tv_public;
	private Button bt_confirm;
	private TextView tv_change_pwd;
	/**
	 * A new file is created on every showPhont call. The camera writes into it, and
	 * getDataFromResult overwrites it with the re-encoded bitmap, so each image slot keeps the
	 * path of its own file.
	 */
	private File picFileAvatar;
	/**
	 * Each local path is set by getDataFromResult for its slot. Any path that is non-null is
	 * uploaded by upLoadToOss.
	 */
	private String pathAvatar;
	private String pathZhichen;
	private String paDepartUrl;
	private String pathOtherUrl;
	/**
	 * Chooses which image slot the next picked photo fills: 1 avatar, 2 zhichen, 3 depart_url, 4
	 * other_url. It starts at 0, which matches no slot.
	 */
	private int iv_type = 0;
	/**
	 * True when the public option is chosen. The server field nature is stored inverted, so nature
	 * true means private and gives isPulic false.
	 */
	private boolean isPulic;
	/**
	 * These three toggles map to type codes "2", "1" and "0" in setUserInfo and postData.
	 */
	private boolean isHome;
	private boolean isAreaHosipital;
	private boolean isCityHosipital;
	private SickTypeAdapter sickLabelAdapter;
	private MyGridView gv_sicktype;
	/**
	 * Index 0 is always the synthetic select-all entry. Real labels from the server follow it.
	 */
	private List<LabelBean> listLable;
	private DialogShowMsg dialogShowMsg;
	private Context context;
	/**
	 * These URLs are filled on the upload thread and read by postData once the handler message
	 * arrives.
	 */
	private String ossPathAvatar;
	private String ossZhichen;
	protected String ossDepartUrl;
	protected String ossOtherUrl;
	/**
	 * Set only when the picked document path passes FolderUtil.isWord, and it is uploaded under
	 * the word/ prefix.
	 */
	private String filepath;
	private  String ids;
	protected String ossFileUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_hosipital_register);
		context=this;
		// Views must be bound before initData, because the profile callback writes into them.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		bt_confirm=(Button) findViewById(R.id.bt_confirm);
		et_institution=(EditText) findViewById(R.id.et_institution);
		et_department=(EditText) findViewById(R.id.et_department);
		et_depart_phone=(EditText) findViewById(R.id.et_depart_phone);
		et_common_address=(EditText) findViewById(R.id.et_common_address);
		et_register_phone=(EditText) findViewById(R.id.et_register_phone);
		et_depart_man=(EditText) findViewById(R.id.et_depart_man);
		et_depart_man_phone=(EditText) findViewById(R.id.et_depart_man_phone);
		et_heal_man=(EditText) findViewById(R.id.et_heal_man);
		et_heal_phone=(EditText) findViewById(R.id.et_heal_phone);
		et_real_name=(EditText) findViewById(R.id.et_real_name);
		et_idcard=(EditText) findViewById(R.id.et_idcard);
		iv_avatar=(ImageView) findViewById(R.id.iv_avatar);
		iv_zhichen=(ImageView) findViewById(R.id.iv_zhichen);
		iv_depart_url=(ImageView) findViewById(R.id.iv_depart_url);
		iv_other_url=(ImageView) findViewById(R.id.iv_other_url);
		et_input=(EditText) findViewById(R.id.et_input);
		tv_up_article=(TextView) findViewById(R.id.tv_up_article);
		tv_home=(TextView) findViewById(R.id.tv_home);
		tv_yuannei_kangfu=(TextView) findViewById(R.id.tv_yuannei_kangfu);
		tv_yuannei_zhenduan=(TextView) findViewById(R.id.tv_yuannei_zhenduan);
		xieyi_tv=(TextView) findViewById(R.id.xieyi_tv);
		tv_private=(TextView) findViewById(R.id.tv_private);
		tv_public=(TextView) findViewById(R.id.tv_public);
		tv_change_pwd=(TextView) findViewById(R.id.tv_change_pwd);
		gv_sicktype=(MyGridView) findViewById(R.id.gv_sicktype);

	}

	private void initData() {
		// Created here so the article-upload listener set in initEvent has a dialog to show.
		dialogShowMsg=new DialogShowMsg(context);
		initLable();
		getUserData();
	}

	private void initLable() {

	}

	/**
	 * Reads the user number from preferences, with "" when absent, and loads the profile.
	 * Constant.bean is replaced only when a non-null result is present, and setUserInfo then fills
	 * the form from it.
	 */
	private void getUserData() {
		String userNo=PreferenceUtils.getPrefString(context, "userNo", "");
		HttpUtil.get(Constant.IP+"api/v1/user/"+userNo, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response!=null)
					try {
						if(!response.isNull("result")){
							// Replaces the application-wide profile object, so later reads in this
							// screen and in postData see the fresh data.
							Constant.bean =JSON.parseObject(response.getString("result"), UserBean.class);
							setUserInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

		});		
	}

	protected void setUserInfo() {
		// The phone is written here only when an avatar exists. It is written again inside the
		// details branch below.
		if(!TextUtils.isEmpty(Constant.bean.getAvatar())){
			ImageLoader.getInstance().displayImage(Constant.bean.getAvatar(), iv_avatar);
			et_register_phone.setText(Constant.bean.getPhone());
		}
		if(Constant.bean.getDetails()!=null){
			UserDetailsBean userDetail=Constant.bean.getDetails();
			et_depart_phone.setText(userDetail.getUnitPhone());
			if(!TextUtils.isEmpty(userDetail.getHospitalName())){
				et_institution.setText(userDetail.getHospitalName());
			}
			if(!TextUtils.isEmpty(userDetail.getHospitalName())){
				et_institution.setText(userDetail.getHospitalName());
			}
			if(!TextUtils.isEmpty(userDetail.getDepartment())){
				et_department.setText(userDetail.getDepartment());
			}
			if(!TextUtils.isEmpty(userDetail.getDepartPerson())){
				et_depart_man.setText(userDetail.getDepartPerson());
			}
			if(!TextUtils.isEmpty(userDetail.getDepartPhone())){
				et_depart_man_phone.setText(userDetail.getDepartPhone());
			}
			if(!TextUtils.isEmpty(userDetail.getBranchPerson())){
				et_heal_man.setText(userDetail.getBranchPerson());
			}
			if(!TextUtils.isEmpty(userDetail.getBranchPhone())){
				et_heal_phone.setText(userDetail.getBranchPhone());
			}
			if(!TextUtils.isEmpty(userDetail.getIntroduce())){
				et_input.setText(userDetail.getIntroduce());
			}
			if(!TextUtils.isEmpty(userDetail.getHospitalUrl())){
				ImageLoader.getInstance().displayImage(userDetail.getHospitalUrl(), iv_zhichen);
			}
			if(!TextUtils.isEmpty(userDetail.getDepartUrl())){
				ImageLoader.getInstance().displayImage(userDetail.getDepartUrl(), iv_depart_url);
			}
			if(!TextUtils.isEmpty(userDetail.getHospitalLogo())){
				// This runs after any avatar URL has been shown, so a non-empty hospital logo
				// replaces the avatar in iv_avatar.
				ImageLoader.getInstance().displayImage(userDetail.getHospitalLogo(), iv_avatar);
			}
			if(!TextUtils.isEmpty(userDetail.getOtherUrl())){
				ImageLoader.getInstance().displayImage(userDetail.getOtherUrl(), iv_other_url);
			}

			// Example: nature true gives isPulic false, highlights tv_private and clears
			// tv_public. A null nature leaves both buttons as the layout drew them.
			if(userDetail.getNature()!=null){
				isPulic=!userDetail.getNature();
				flushTextView(tv_private, userDetail.getNature());
				flushTextView(tv_public, !userDetail.getNature());
			}
			// Address, real name and ID card are filled only when the details object is present.
			if(Constant.bean!=null){
				et_common_address.setText(Constant.bean.getAddress());
				et_register_phone.setText(Constant.bean.getPhone());
				et_real_name.setText(Constant.bean.getRealname());
				et_idcard.setText(Constant.bean.getIdcard());
			}
		}
		
		// The label list and adapter are created only here, so the grid gets its items after the
		// profile response. Each call starts over from just the select-all entry.
		listLable=new ArrayList<LabelBean>();
		listLable.add(new LabelBean("全部"));
		sickLabelAdapter=new SickTypeAdapter(context, listLable);
		gv_sicktype.setAdapter(sickLabelAdapter);
		// Label type 0 is requested. Results are appended after the select-all entry.
		HttpUtil.get(Constant.IP+"api/v1/lable/getByType?type=0", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.v("sickLabelAdapter", response.toString());
					// Labels are added only when status is true and the result array is non-empty.
					if(response!=null&&response.getBoolean("status")){
						List<LabelBean> listLabelTemp=JSON.parseArray(response.getString("result"),LabelBean.class);
						if(listLabelTemp!=null&&listLabelTemp.size()>0){
							listLable.addAll(listLabelTemp);
							sickLabelAdapter.setList(listLable);
							sickLabelAdapter.notifyDataSetChanged();
							// Matching compares each label id, turned into a string, with the
							// saved label strings. For example, id 5 becomes "5" and is marked
							// selected if "5" is in the saved list. The select-all entry at index
							// 0 is not recomputed here, unlike in the grid click handler.
							if(Constant.bean.getLable()!=null&&Constant.bean.getLable().size()>0){
								for(int j=0;j<listLable.size();j++){
									String id=listLable.get(j).getId()+"";
									for(int i=0;i<Constant.bean.getLable().size();i++){
										if(id.equals(Constant.bean.getLable().get(i))){
											listLable.get(j).setSelect(true);
											Log.v("lable_name", listLable.get(j).getLableName());
										}
									}
								}
							}
							sickLabelAdapter.setList(listLable);
							sickLabelAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The stored type string is split on "-". Each code toggles its flag rather than setting
		// it. For example, "0-2" selects city and home, while "2-2" would end with home
		// unselected.
		String type=Constant.bean.getType();
		if(!TextUtils.isEmpty(Constant.bean.getType())){
			String[]typeArr=type.split("-");
			for(int i=0;i<typeArr.length;i++){
				if(!TextUtils.isEmpty(typeArr[i])){
					if(typeArr[i].equals("2")){
						if(isHome){
							isHome=false;
						}else{
							isHome=true;
						}
						flushTextView(tv_home, isHome);
					}else if(typeArr[i].equals("1")){
						if(isAreaHosipital){
							isAreaHosipital=false;
						}else{
							isAreaHosipital=true;
						}
						flushTextView(tv_yuannei_kangfu, isAreaHosipital);
					}else if(typeArr[i].equals("0")){
						if(isCityHosipital){
							isCityHosipital=false;

						}else{
							isCityHosipital=true;
						}
						flushTextView(tv_yuannei_zhenduan, isCityHosipital);
					}
				}
			}
		}
	}

	private void initEvent() {
		iv_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// iv_type is stored before the chooser opens, because getDataFromResult reads it
				// only when the activity result comes back.
				iv_type=1;
				showPhont(iv_type);
			}
		});
		iv_zhichen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=2;
				showPhont(iv_type);
			}
		});
		iv_depart_url.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=3;
				showPhont(iv_type);
			}
		});
		iv_other_url.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=4;
				showPhont(iv_type);
			}
		});
		// Tapping position 0 selects or clears every entry. Tapping any other position flips that
		// entry. Index 0 is then recomputed from entries 1 onward. Example: with all plus labels A
		// and B unselected, tapping all selects all three, and then tapping B leaves A selected
		// and all cleared. With only the all entry, the check loop does not run, so all stays
		// selected.
		gv_sicktype.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					if(listLable.get(0).isSelect()){
						for(int i=0;i<listLable.size();i++){
							listLable.get(i).setSelect(false);
						}
					}else{
						for(int i=0;i<listLable.size();i++){
							listLable.get(i).setSelect(true);
						}
					}
				}else{
					listLable.get(position).setSelect(!listLable.get(position).isSelect());
				}
				boolean isAllSelect=true;
				for(int i=1;i<listLable.size();i++){
					if(!listLable.get(i).isSelect()){
						isAllSelect=false;
						break;
					}
				}
				listLable.get(0).setSelect(isAllSelect);
				sickLabelAdapter.setList(listLable);
				sickLabelAdapter.notifyDataSetChanged();
			}
		});
		tv_up_article.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback ignores the entered text and calls getFile with 3, the request code
				// that onActivityResult handles as a document pick.
				dialogShowMsg.show();
				dialogShowMsg.setCallBack(new CommentCallBack(){
					@Override
					public void getContent(String content) {
						getFile(3);
					}
				});
			}
		});
		// Each of these three toggles flips its flag and recolors its button. The flag is read
		// later by postData to build the types parameter.
		tv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isHome){
					isHome=false;
				}else{
					isHome=true;
				}
				flushTextView(tv_home, isHome);
			}
		});
		tv_yuannei_kangfu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAreaHosipital){
					isAreaHosipital=false;
				}else{
					isAreaHosipital=true;
				}
				flushTextView(tv_yuannei_kangfu, isAreaHosipital);			
			}
		});
		tv_yuannei_zhenduan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCityHosipital){
					isCityHosipital=false;

				}else{
					isCityHosipital=true;
				}
				flushTextView(tv_yuannei_zhenduan, isCityHosipital);			

			}
		});
		bt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		xieyi_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the protocol screen with extra type 9.
				startActivity(new Intent(context,ProtocolActivity.class).putExtra("type", 9));
			}
		});
		// Public and private work as a pair: the two buttons are always drawn in opposite states
		// from the one isPulic flag.
		tv_public.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPulic=true;
				flushTextView(tv_private, !isPulic);
				flushTextView(tv_public, isPulic);
			}
		});
		tv_private.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPulic=false;
				flushTextView(tv_private, !isPulic);
				flushTextView(tv_public, isPulic);
			}
		});
		tv_change_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,ChangePwdActivity.class));
			}
		});
		// While a finger is down, the parent is stopped from stealing the gesture, so this field
		// can scroll its own text. ACTION_UP hands control back. Returning false lets the EditText
		// still handle the touch normally.
		et_input.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 禁止触发父控件的事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		// The address field uses the same touch handling as the introduction field.
		et_common_address.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 禁止触发父控件的事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
	}
	protected void confirm() {
		// Only an empty registrant phone stops the upload at this point. Name and ID card are
		// checked later, in postData.
		if(TextUtils.isEmpty(et_register_phone.getText().toString())){
			ToastUtil.showToast("注册人手机号不能为空");			
		}else{			
			upLoadToOss();
		}
	}
	/**
	 * Created when the activity is constructed, so the handler runs on the main thread. Any
	 * message, whatever its what value, calls postData there, which lets the upload thread hand
	 * off UI work.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			postData();
		};
	};
	private void postData() {
		String ids=getLable();
		Log.v("ids", ids);
		// The selected type codes are joined with commas and the trailing comma is trimmed.
		// Example: city and home give "0,2," and then "0,2". With nothing selected, types stays
		// empty.
		String types = "";
		if(isCityHosipital){
			types  = types +"0,";
		}
		if(isAreaHosipital){
			types += "1,";
		}
		if(isHome){
			types += "2,";
		}
		
		if(types.length()>0){
			types=types.substring(0, types.length()-1);
		}
		RequestParams params=new RequestParams();
		params.put("hospitalName", ""+et_institution.getText().toString());
		params.put("department", ""+et_department.getText().toString());
		params.put("unitPhone", ""+et_depart_phone.getText().toString());
		params.put("user.address", ""+et_common_address.getText().toString());
		params.put("departPerson", ""+et_depart_man.getText().toString());
		params.put("departPhone", ""+et_depart_man_phone.getText().toString());
		params.put("branchPerson", ""+et_heal_man.getText().toString());
		params.put("branchPhone", ""+et_heal_phone.getText().toString());
		// An OSS field is sent as it stands. A slot that was not uploaded this time keeps its
		// earlier value.
		params.put("hospitalLogo", ossPathAvatar);
		params.put("departUrl", ossDepartUrl);
		params.put("hospitalUrl", ossZhichen);
		params.put("otherUrl", ossOtherUrl);
		// The server expects nature inverted from isPulic, so choosing public sends false.
		params.put("nature", !isPulic);
		Log.v("big_s", !isPulic+"公司");
		params.put("wordUplod", ossFileUrl);
		params.put("introduce", ""+et_input.getText().toString());
		params.put("user.phone", ""+et_register_phone.getText().toString());
		params.put("user.ids", ids);
		params.put("user.types", types);
		// Name and ID card are checked only here, after all uploads have already run. If either is
		// empty, the dialog closes, a toast is shown and nothing is posted.
		if(TextUtils.isEmpty(et_real_name.getText().toString())){
			pDialog.dismiss();
			ToastUtil.showToast("注册人姓名不能为空");			
		}else if(TextUtils.isEmpty(et_idcard.getText().toString())){
			pDialog.dismiss();
			ToastUtil.showToast("注册人身份证号不能为空");		
		}else{
			params.put("user.realname", ""+et_real_name.getText().toString());
			params.put("user.idcard", ""+et_idcard.getText().toString());
			// userStatus is included only when a profile has been loaded.
			if(Constant.bean!=null){
				params.put("user.userStatus", Constant.bean.getUserStatus());
			}			
			// The user id comes from preferences, and it is the same userNo used when fetching the
			// profile.
			params.put("user.userid", PreferenceUtils.getPrefString(context, "userNo", ""));
			HttpUtil.post(Constant.IP + "api/v1/userDetail/update", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					pDialog.dismiss();
					try {
						// On success the screen closes and, if MainActivity has a live static
						// instance, switches it to the My tab. Otherwise the server's errormsg is
						// shown and the form stays open.
						if (response.getBoolean("status")) {
							ToastUtil.showToast("信息保存成功");
							finish();
							if(MainActivity.activity!=null){
								MainActivity.activity.swithToMy();
							}
						} else {
							ToastUtil.showToast(response.getString("errormsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both failure overloads close the progress dialog, so a JSON error body or a
				// plain-text error body never leaves it showing.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pDialog.dismiss();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					pDialog.dismiss();
					Log.v("big_s_faile", responseString+"");
				}
			});
		}
	}
	/**
	 * Picks the selected or unselected background and text colors from the resources, so every
	 * toggle shares one look.
	 */
	private void flushTextView(TextView tv,boolean select){
		if(select){
			tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_select));
			tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_select));
		}else{
			tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_unselect));
			tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_unselect));
		}
	}
	/**
	 * Builds a comma-separated id list of selected entries. The select-all entry is included
	 * whenever it is selected. A comma is left out only after the final list position. Example:
	 * labels 5 and 7 selected, with 7 last, gives "5,7".
	 */
	private String getLable(){
		String ids="";
		for(int i=0;i<listLable.size();i++){
			if(listLable.get(i).isSelect()){
				if(i==listLable.size()-1){
					ids=ids+listLable.get(i).getId();
				}else{
					ids=ids+listLable.get(i).getId()+",";
				}
			}
		}
		return ids;
	}

	protected void showPhont(int type) {
		// The timestamp name gives each chooser opening its own target file.
		String name = System.currentTimeMillis() + ".png";
		picFileAvatar = new File(FolderUtil.createFile(), name);
		String[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle("选择")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 1 (camera) writes its photo to picFileAvatar under request 1. Item 0
				// (gallery) returns a content URI under request 0.
				if (item == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 下面这句指定调用相机拍照后的照片存储的路径
					Uri u = Uri.fromFile(picFileAvatar);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, 0);
				}
			}
		}).create();
		dlg.show();
	}
	/**
	 * Asks for a square crop sized to the screen width, with the bitmap returned inside the result
	 * intent under request code 2.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", getScreenWidth());
		intent.putExtra("outputY", getScreenWidth());
		intent.putExtra("outputFormat", "png");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are read from the target file, and only if it exists.
		if (requestCode == 1) {
			if (picFileAvatar != null && picFileAvatar.exists()) {
				getDataFromResult(picFileAvatar.getAbsolutePath());
			}
		} else if (requestCode == 0) {// 相册回调
			// A gallery result is resolved to a file path through UriUtils before decoding.
			if (data != null) {
				getDataFromResult(UriUtils.getPath(context, data.getData()));
			}
		} else if (requestCode == 3) {
			if (data != null&&data.getData()!=null) {
				Uri uri = data.getData();
				final String path = UriUtils.getPath(context, uri);
				// Only a path that FolderUtil.isWord accepts is kept. Otherwise filepath keeps its
				// previous value.
				if (FolderUtil.isWord(path)) {
					ToastUtil.showToast("选择文档成功");
					filepath = path;
				} else {
					ToastUtil.showToast("请重新选择文档");
				}
			}
		}
	}
	private void getDataFromResult(String path) {
		if (path != null) {
			try {
				// The scaled bitmap is re-encoded as JPEG at quality 100 into picFileAvatar. A
				// camera photo is overwritten in place, while a gallery image is copied and its
				// source is left untouched.
				Bitmap photo = BitmapUtils.Zoom2Bitmap(path);
				FileOutputStream out = new FileOutputStream(picFileAvatar);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				// The photo goes to the slot chosen by iv_type. If an exception occurs before this
				// point, it is printed and every slot keeps its previous image and path.
				if(iv_type==1){
					iv_avatar.setImageBitmap(photo);
					pathAvatar=picFileAvatar.getAbsolutePath();
				}else if(iv_type==2){
					iv_zhichen.setImageBitmap(photo);	
					pathZhichen=picFileAvatar.getAbsolutePath();
				}else if(iv_type==3){
					iv_depart_url.setImageBitmap(photo);
					paDepartUrl=picFileAvatar.getAbsolutePath();
				}else if(iv_type==4){
					iv_other_url.setImageBitmap(photo);
					pathOtherUrl=picFileAvatar.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads every locally picked file one after another on a background thread, then signals the
	 * handler. A slot with no local path is skipped, and its oss field stays as before (null
	 * unless set by an earlier upload), which postData then sends. On a ClientException or
	 * ServiceException no message is sent, so postData is not reached; upLoadFailed closes the
	 * dialog with a failure toast instead.
	 */
	private void upLoadToOss() {
		pDialog.show();
		new Thread(){
			public void run() {
				try {
					// Each putObject call blocks until its upload finishes, so the files go up
					// strictly one after another. Example: a key "image/" plus the current
					// milliseconds becomes the stored URL Constant.OSSURL plus that key.
					PutObjectRequest put = null;
					if(pathAvatar!=null){
						String key="image/"+System.currentTimeMillis();
						put = new PutObjectRequest("kangfulu", key, pathAvatar);
						MyApplication.applicaiton.oss.putObject(put);
						Log.v("osss", Constant.OSSURL+key);
						ossPathAvatar=Constant.OSSURL+key;
					}
					if(pathZhichen!=null){
						String key="image/"+System.currentTimeMillis();
						put = new PutObjectRequest("kangfulu", key, pathZhichen);
						MyApplication.applicaiton.oss.putObject(put);
						ossZhichen=Constant.OSSURL+key;
						Log.v("osss", Constant.OSSURL+key);
					}
					if(paDepartUrl!=null){
						String key="image/"+System.currentTimeMillis();
						put = new PutObjectRequest("kangfulu", key, paDepartUrl);
						MyApplication.applicaiton.oss.putObject(put);
						ossDepartUrl=Constant.OSSURL+key;
						Log.v("osss", Constant.OSSURL+key);
					}
					if(pathOtherUrl!=null){
						String key="image/"+System.currentTimeMillis();
						put = new PutObjectRequest("kangfulu", key, pathOtherUrl);
						MyApplication.applicaiton.oss.putObject(put);
						ossOtherUrl=Constant.OSSURL+key;
						Log.v("osss", Constant.OSSURL+key);
					}
					if(filepath!=null){
						String key="word/"+System.currentTimeMillis();
						put = new PutObjectRequest("kangfulu", key, filepath);
						MyApplication.applicaiton.oss.putObject(put);
						ossFileUrl=Constant.OSSURL+key;
						Log.v("osss", Constant.OSSURL+key);
					}
					// Sent only after every upload has succeeded. It brings postData onto the main
					// thread.
					handler.sendEmptyMessage(1);
				} catch (ClientException e) {
					e.printStackTrace();
					upLoadFailed();
				} catch (ServiceException e) {
					// Logs the OSS request id, error code, host id and raw message before the
					// failure handling runs.
					Log.e("RequestId", e.getRequestId());
					Log.e("ErrorCode", e.getErrorCode());
					Log.e("HostId", e.getHostId());
					Log.e("RawMessage", e.getRawMessage());
					upLoadFailed();
				}
			};
		}.start();
	}
}
