/*
 * Collects a specialist's registration profile (text fields, four photos, an optional Word
 * document, service types and illness labels) and submits it to the server. On creation it binds
 * the views, then loads the illness labels and the doctor levels over HTTP. Each photo tap records
 * a slot in iv_type and opens a camera or gallery picker, and onActivityResult stores the
 * re-encoded image's local path for that slot. The confirm button checks the agreement box and the
 * doctor level, then upLoadToOss uploads every picked file one after another on a background
 * thread. When all uploads succeed it messages the handler, which runs confirm on the main thread
 * to post the form with the returned URLs.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.adapter.SickTypeAdapter;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.callback.DoctorTypeCallback;
import com.mitaro.kangfulu.utils.BitmapUtils;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;
import com.mitaro.kangfulu.views.DialogShowMsg;
import com.mitaro.kangfulu.views.DoctorTypePop;
import com.mitaro.kangfulu.views.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专科 -个人信息注册
 */
public class SpePersonalRegisterActivity extends BaseActivity{
	private EditText et_account;
	private EditText et_deaprt;
	private EditText et_truename;
	private EditText et_sex;
	private EditText et_age;
	private EditText et_idcard;
	private EditText et_instrution;
	private EditText et_common_address;
	private TextView tv_up_article;
	private TextView et_introduce;
	private MyGridView gv_sicktype;
	private TextView xieyi_tv;
	private CheckBox cb_xieyi;
	private ImageView iv_avatar;
	private ImageView iv_idcard;
	private ImageView iv_zhichen;
	private ImageView iv_work_card;
	private Button bt_confirm;
	private List<LabelBean> listLabel;
	private SickTypeAdapter sickLabelAdapter;
	private boolean isHome; // 上门服务
	private boolean isAreaHosipital; // 区院内康复
	private boolean isCityHosipital; // 市院内诊断
	private TextView tv_home; // 上门服务
	private TextView tv_yuannei_kangfu; // 院内康复
	private TextView tv_yuannei_zhenduan; // 院内诊断
	private TextView tv_doctor_type; // 医生分类
	
	private int iv_type;	// 图片框类型
	/**
	 * Local paths of the re-encoded photos, set by getDataFromResult for the slot chosen by
	 * iv_type; each stays null until a photo is picked, and upLoadToOss skips null ones.
	 */
	private String pathAvatar;
	private String pathZhichen;
	private String pathIdcard;
	private String pathWorkCard;
	/**
	 * Remote URLs built as Constant.OSSURL plus the upload key, filled by upLoadToOss and read by
	 * confirm; a slot whose photo was never picked keeps its null value.
	 */
	private String osspathAvatar;
	private String osspathZhichen;
	private String osspathIdcard;
	private String osspathWorkCard;
	/**
	 * URL of the uploaded document, built the same way as the image URLs from wordpath under a
	 * "word/" key.
	 */
	private String ossFileUrl;
	private File picFileAvatar;// 调用相机储存位置
	private DialogShowMsg dialogShowMsg; // 点击文章选择显示的说明
	/**
	 * Set in onActivityResult for request code 3, and only when FolderUtil.isWord accepts the
	 * picked path.
	 */
	private String wordpath;
	/**
	 * Rebuilt by getLable and getTypes on every confirm, so they always reflect the selections at
	 * submit time.
	 */
	private String ids;
	private String types;	// 接单类型
	/**
	 * Stays 0 until a level is picked in the popup; the confirm button refuses to start uploading
	 * while it is 0.
	 */
	private int doctorTypeId;
	private int doctorTypeFlag = -1; // 医生分类类型：-1 未选择，1 治疗师，2 医师
	private DoctorTypePop pop; // 选择医生分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_personal_change);
		// Views must be bound first because initData and initEvent use them.
		initView();
		initData();
		initEvent();
	}


	/**
	 * Created during activity construction on the main thread, so handleMessage runs there even
	 * though the upload thread sends the message. Any message triggers confirm; the message's
	 * value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			confirm();
		}
	};

	private void initEvent() {
		tv_up_article.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the explanation dialog's callback fires, getFile(3) starts the document
				// picker, and its result comes back to onActivityResult under request code 3.
				dialogShowMsg.show();
				dialogShowMsg.setCallBack(new CommentCallBack() {
					@Override
					public void getContent(String content) {
						getFile(3);
					}
				});
			}
		});
		
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot is recorded before the picker opens because the result arrives later in
				// onActivityResult, and getDataFromResult reads iv_type to decide which image and
				// path to update.
				iv_type = 1;
				showPhont(iv_type);
			}
		});
		
		iv_idcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type = 2;
				showPhont(iv_type);
			}
		});
		
		iv_zhichen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type = 3;
				showPhont(iv_type);
			}
		});
		
		iv_work_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type = 4;
				showPhont(iv_type);
			}
		});
		
		tv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag -1 blocks every service toggle. Flag 2 blocks home and area, and flag 1
				// blocks city diagnosis. Any other flag value allows all three.
				if (doctorTypeFlag == -1) {
					ToastUtil.showToast("请先选择医生分类");
				}else if(doctorTypeFlag == 2){
					ToastUtil.showToast("医师未开通此功能");
				}else {
					if (isHome) {
						isHome = false;
					}else {
						isHome = true;
					}
					flushTextView(tv_home,isHome);
				}
			}
		});
		
		tv_yuannei_kangfu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doctorTypeFlag == -1) {
					ToastUtil.showToast("请先选择医生分类");
				}else if(doctorTypeFlag == 2){
					ToastUtil.showToast("医师未开通此功能");
				}else {
					if (isAreaHosipital) {
						isAreaHosipital = false;
					}else {
						isAreaHosipital = true;
					}
					flushTextView(tv_yuannei_kangfu,isAreaHosipital);
				}
			}
		});
		
		tv_yuannei_zhenduan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doctorTypeFlag == -1) {
					ToastUtil.showToast("请先选择医生分类");
				}else if(doctorTypeFlag == 1){
					ToastUtil.showToast("治疗师未开通此功能");
				}else {
					if (isCityHosipital) {
						isCityHosipital = false;
					}else {
						isCityHosipital = true;
					}
					flushTextView(tv_yuannei_zhenduan,isCityHosipital);
				}
			}
		});

		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement box is checked before the level, so an unchecked box shows the
				// agreement toast even when no level is chosen.
				if (cb_xieyi.isChecked()) {
					if (doctorTypeId == 0) {
						ToastUtil.showToast("请选择医生分类");
					}else {
						upLoadToOss();
					}
				}else {
					ToastUtil.showToast("请选择同意协议");
				}
			}
		});

		gv_sicktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entry 0 is the "全部" item. Tapping it sets every entry to the opposite of its own
				// current state, while tapping any other entry toggles only that one.
				if (position == 0) {
					if(listLabel.get(0).isSelect()){
						for (int i = 0; i < listLabel.size(); i++) {
							listLabel.get(i).setSelect(false);
						}
					}else{
						for (int i = 0; i < listLabel.size(); i++) {
							listLabel.get(i).setSelect(true);
						}
					}
				}else{
					listLabel.get(position).setSelect(!listLabel.get(position).isSelect());
				}
				// Entry 0 is then recomputed as selected only when entries 1..n are all selected.
				// With no server labels loaded, the loop finds nothing unselected, so entry 0 ends
				// up selected after every tap.
				boolean isAllSelect = true;
				for (int i = 1; i < listLabel.size(); i++) {
					if(!listLabel.get(i).isSelect()){
						  isAllSelect = false;
						  break;
					}
				}
				listLabel.get(0).setSelect(isAllSelect);
				sickLabelAdapter.setList(listLabel);
				sickLabelAdapter.notifyDataSetChanged();
			}
		});


		xieyi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,
						ProtocolActivity.class).putExtra("type", 9));
			}
		});

		et_introduce.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the gesture while the field is touched,
				// so the multi-line text can scroll itself. The parent gets it back on ACTION_UP,
				// and returning false leaves the view's own touch handling intact.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}
				return false;
			}
		});

		et_common_address.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void confirm() {
		// Runs on the main thread only after upLoadToOss has finished, so the oss* fields hold the
		// URLs of whatever was uploaded; pDialog, shown before the upload, is dismissed in every
		// response path below.
		String idcard = et_idcard.getText().toString();
		String address = et_common_address.getText().toString();
		String hospitalName = et_instrution.getText().toString();
		RequestParams params = new RequestParams();
		params.put("user.userid", PreferenceUtils.getPrefString(context, "userNo", ""));
		params.put("user.realname", ""+ et_truename.getText().toString());
		params.put("user.sex", "" + et_sex.getText().toString());
		String ageStr = et_age.getText().toString();
		int age;
		// Empty age becomes 0. Any other text goes to Integer.parseInt, which throws
		// NumberFormatException on non-digit input.
		if (TextUtils.isEmpty(ageStr)) {
			age = 0;
		}else {
			age = Integer.parseInt(ageStr);
		}
		// The labels are sent as a comma-joined id list and the services as a comma-joined code
		// list, both built from the current selection state.
		ids = getLable();
		types = getTypes();
		params.put("user.age", age);
		params.put("user.avatar",osspathAvatar);
		params.put("user.ids",ids);
		params.put("user.types", types);
		// Letters in the ID number are lowercased before sending; DefaultLocale is suppressed
		// because toLowerCase uses the device locale.
		if (!TextUtils.isEmpty(idcard)) {
			idcard = idcard.toLowerCase();
		}
		params.put("user.idcard", "" + idcard);
		params.put("user.address", "" + address);
		params.put("hospitalName","" + hospitalName);
		params.put("levelId", doctorTypeId);
		params.put("wordUplod", ossFileUrl);
		params.put("introduce", ""+et_introduce.getText().toString());
		params.put("identityUrl",osspathIdcard);
		params.put("titleUrl",osspathZhichen);
		params.put("workUrl", osspathWorkCard);
		params.put("bankAccount",et_account.getText().toString());
		params.put("department", "" + et_deaprt.getText().toString());
		params.put("user.userid", PreferenceUtils.getPrefString(context, "userNo", ""));
		// userStatus comes from the launching intent, defaulting to 0 when absent.
		params.put("user.userStatus", ""+getIntent().getIntExtra("userStatus",0));
		HttpUtil.post(Constant.IP + "api/v1/userDetail/update", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					pDialog.dismiss();
					Log.v("big_s", "asd"+response.toString());
					// A true "status" shows success and leaves via goToMain. Otherwise the
					// server's "errormsg" is shown and the user stays on the form to retry.
					if (response.getBoolean("status")) {
						ToastUtil.showToast("保存成功");
						goToMain();
					}else {
						ToastUtil.showToast(response.getString("errormsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On HTTP failure only the progress dialog is dismissed; no message is shown and
				// the form stays as filled.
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
	 * Services map to codes: home 2, area hospital 1, city hospital 0, always in that order. For
	 * example, home and city selected gives "2,0," and the trailing comma is cut to "2,0". With
	 * nothing selected it returns the empty string.
	 */
	private String getTypes() {
		String typeText = "";
		if (isHome) {
			typeText = typeText+"2,";
		}
		if (isAreaHosipital) {
			typeText = typeText+"1,";
		}
		if (isCityHosipital) {
			typeText = typeText+"0,";
		}

		if (typeText.length() > 1) {
			typeText = typeText.substring(0, typeText.length()-1);
		}
		return typeText;
	}

	/**
	 * Walks every entry, including entry 0, and appends the id of each selected one. For example,
	 * with only the entry with id 5 selected among three, the result is "5," before trimming and
	 * "5" after.
	 */
	private String getLable() {
		String ids = "";
		for (int i = 0; i < listLabel.size(); i++) {
			if (listLabel.get(i).isSelect()) {
				if (i == listLabel.size()-1) {
					ids = ids+listLabel.get(i).getId();
				}else {
					ids = ids + listLabel.get(i).getId()+",";
				}
			}
		}
		// Drops the comma left when the last entry is not selected.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length()-1);
		}
		return ids;
	}
	
	
	/**
	 * 当点击图标时使用弹出框展示要选择的操作
	 * **/
	protected void showPhont(int type) {
		// Each opening makes a fresh timestamp-named file. The camera writes into it, and
		// getDataFromResult later re-encodes either source into it, so each picked photo keeps its
		// own file.
		String name = System.currentTimeMillis() + ".png";// 拍照图片名称
		picFileAvatar = new File(FolderUtil.createFile(), name);
		String[] items = new String[] { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 is the camera, launched with EXTRA_OUTPUT pointing at
						// picFileAvatar under request code 1. Item 0 is the gallery picker under
						// request code 0.
						if (item == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							Uri u = Uri.fromFile(picFileAvatar);

							intent.putExtra("orientation", 0);

							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

							SpePersonalRegisterActivity.this.startActivityForResult(intent,
									1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);

							intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
							intent.setType("image/*");

							SpePersonalRegisterActivity.this.startActivityForResult(
									intent, 0);
						}
					}
				}).create();
		dlg.show();
	}

	private void initView() {
		et_deaprt = (EditText) findViewById(R.id.et_deaprt);
		et_account = (EditText) findViewById(R.id.et_account);
		et_truename = (EditText) findViewById(R.id.et_truename);
		et_sex = (EditText) findViewById(R.id.et_sex);
		et_age = (EditText) findViewById(R.id.et_age);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		et_instrution = (EditText) findViewById(R.id.et_instrution);
		et_common_address = (EditText) findViewById(R.id.et_common_address);
		tv_up_article = (TextView) findViewById(R.id.tv_up_article);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		gv_sicktype = (MyGridView) findViewById(R.id.gv_sicktype);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
		iv_zhichen = (ImageView) findViewById(R.id.iv_zhichen);
		iv_work_card = (ImageView) findViewById(R.id.iv_work_card);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_yuannei_kangfu = (TextView) findViewById(R.id.tv_yuannei_kangfu);
		tv_yuannei_zhenduan = (TextView) findViewById(R.id.tv_yuannei_zhenduan);
		tv_doctor_type = (TextView) findViewById(R.id.tv_doctor_type);
	}

	private void initData() {
		dialogShowMsg = new DialogShowMsg(context);
		initLable();
		initDoctorType();
	}

	private void initDoctorType() {
		HttpUtil.get(Constant.IP + "api/v1/level/get", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						if (response.getBoolean("status")) {
							List<DoctorTypeBean> listDoctorType = JSON.parseArray(response.getString("result"), DoctorTypeBean.class);
							if (listDoctorType != null && listDoctorType.size() != 0) {
								setDoctorTypeData(listDoctorType);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}


	/**
	 * The level list arrives asynchronously, so the click listener is installed here only after a
	 * non-empty list is parsed.
	 */
	protected void setDoctorTypeData(final List<DoctorTypeBean> listDoctorType) {
		tv_doctor_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built when none exists or the previous one is closed; the
				// callback is reassigned on every tap.
				if (pop == null || !pop.isShow()) {
					pop = new DoctorTypePop(context, listDoctorType, tv_doctor_type);
				}
				pop.setCallback(new DoctorTypeCallback() {
					@Override
					public void getDoctorType(DoctorTypeBean doctorType) {
						Log.v("DoctorTypeBean", doctorType.getLevelName());
						tv_doctor_type.setText(doctorType.getLevelName());
						doctorTypeId = doctorType.getId();
						doctorTypeFlag = doctorType.getType();
						// Picking a level clears all three service toggles and repaints them, so
						// no service chosen under an earlier level survives a level change.
						isAreaHosipital = false;
						isHome = false;
						isCityHosipital = false;
						flushTextView(tv_yuannei_zhenduan, isCityHosipital); // 市院内诊断
						flushTextView(tv_yuannei_kangfu, isAreaHosipital); // 区院内康复
						flushTextView(tv_home, isHome); // 上门服务
					}
				});
			}
		});
	}

	private void initLable() {
		// The "全部" entry is added first so that it always sits at grid position 0; server labels
		// are appended after it, keeping grid positions equal to list indices.
		listLabel = new ArrayList<LabelBean>();
		listLabel.add(new LabelBean("全部"));
		sickLabelAdapter = new SickTypeAdapter(context, listLabel);
		gv_sicktype.setAdapter(sickLabelAdapter);
		HttpUtil.get(Constant.IP + "api/v1/lable/getByType?type=0", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
					try {
						Log.v("sickLabelAdapter", String.valueOf(response));
						if (response != null) {
							if (response.getBoolean("status")) {
								List<LabelBean> listLabelTemp = JSON.parseArray(response.getString("result"), LabelBean.class);
								if (listLabelTemp != null && listLabelTemp.size() > 0) {
									listLabel.addAll(listLabelTemp);
									sickLabelAdapter.setList(listLabel);
									sickLabelAdapter.notifyDataSetChanged();
								}
							}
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
		// resultCode is not checked. For the camera, the image is used only if picFileAvatar
		// exists on disk, which happens only when the camera actually wrote it.
		if (requestCode == 1) { // 如果是直接从相机获取
			if (picFileAvatar != null && picFileAvatar.exists()) {
				// 获取从相机得到的照片,并将它放到ImageView
				getDataFromResult(picFileAvatar.getAbsolutePath());
			}
		} else if (requestCode == 0) { // 如果是从相册选择
			if (data != null) {
				// For the gallery, the content Uri is turned into a file path by UriUtils.getPath;
				// a null path is ignored by getDataFromResult.
				getDataFromResult(UriUtils.getPath(context, data.getData()));
			}
		} else if (requestCode == 2) { // 裁剪结果不做处理
			
		} else if (requestCode == 3) { // 如果是选择文档
			// A document is accepted only if FolderUtil.isWord approves its path. Otherwise
			// wordpath keeps its previous value.
			if (data != null && data.getData() != null) { // 如果选择的文档不为空
				Uri uri = data.getData();
				String path = UriUtils.getPath(context, uri);
				if (FolderUtil.isWord(path)){
					ToastUtil.showToast("选择文档成功");
					wordpath = path;
				}else{
					ToastUtil.showToast("请重新选择文档");
				}
			}
		}
	}
	
	
	
	// 获得新的图片
	private void getDataFromResult(String path) {
		// Loads the bitmap through BitmapUtils.Zoom2Bitmap, writes it as JPEG at quality 100 into
		// picFileAvatar, then shows it in the slot named by iv_type and stores that file's path.
		// Any exception is printed, and the slot keeps its previous image and path.
		if (path != null) {
			try {
				// 根据保存的路径获得新的图片
				Bitmap photo = BitmapUtils.Zoom2Bitmap(path);
				FileOutputStream out = new FileOutputStream(picFileAvatar);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				if (iv_type == 1) {
					iv_avatar.setImageBitmap(photo);
					pathAvatar = picFileAvatar.getAbsolutePath();
				}else if (iv_type == 2) {
					pathIdcard = picFileAvatar.getAbsolutePath();
					iv_idcard.setImageBitmap(photo);
				}else if (iv_type == 3) {
					pathZhichen = picFileAvatar.getAbsolutePath();
					iv_zhichen.setImageBitmap(photo);
				}else if (iv_type == 4) {
					pathWorkCard = picFileAvatar.getAbsolutePath();
					iv_work_card.setImageBitmap(photo);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Paints a service toggle with the selected or unselected background and text colours.
	 */
	private void flushTextView(TextView tv,boolean select){
		if (select) {
			tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_select));
			tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_select));
		}else {
			tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_unselect));
			tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_unselect));
		}
		
	}
	
	
	/**
	 * 上传图片和文档到oss
	 */

	private void upLoadToOss() {
		// Runs the synchronous uploads off the main thread; the progress dialog shown here is
		// dismissed by confirm's response handlers.
		pDialog.show();
		new Thread() {
			public void run() {
				try {
					if (pathAvatar != null) {
						// Keys are "image/" or "word/" plus the current time in milliseconds, and
						// the stored URL is Constant.OSSURL followed by the same key.
						String key = "image/" + System.currentTimeMillis();
						// 构造上传请求
						PutObjectRequest put = new PutObjectRequest("kangfulu", key, pathAvatar);
						// 同步上传
						MyApplication.applicaiton.oss.putObject(put);
						Log.v("osss", Constant.OSSURL + key);
						osspathAvatar = Constant.OSSURL + key;
					}
					if (pathZhichen != null) {
						String key = "image/" + System.currentTimeMillis();
						// 构造上传请求
						PutObjectRequest put = new PutObjectRequest("kangfulu", key, pathZhichen);
						// 同步上传
						MyApplication.applicaiton.oss.putObject(put);
						osspathZhichen = Constant.OSSURL + key;
						Log.v("osss", osspathZhichen);
					}
					if (pathIdcard != null) {
						String key = "image/" + System.currentTimeMillis();
						// 构造上传请求
						PutObjectRequest put = new PutObjectRequest("kangfulu", key, pathIdcard);
						// 同步上传
						MyApplication.applicaiton.oss.putObject(put);
						osspathIdcard = Constant.OSSURL + key;
						Log.v("osss", osspathIdcard);
					}
					if (pathWorkCard != null) {
						String key = "image/" + System.currentTimeMillis();
						// 构造上传请求
						PutObjectRequest put = new PutObjectRequest("kangfulu", key, pathWorkCard);
						// 同步上传
						MyApplication.applicaiton.oss.putObject(put);
						osspathWorkCard = Constant.OSSURL + key;
						Log.v("osss", Constant.OSSURL + key);
					}
					if (wordpath != null) {
						String key = "word/" + System.currentTimeMillis();
						// 构造上传请求
						PutObjectRequest put = new PutObjectRequest("kangfulu", key, wordpath);
						// 同步上传
						MyApplication.applicaiton.oss.putObject(put);
						ossFileUrl = Constant.OSSURL+key;
						Log.v("osss", Constant.OSSURL + key);
					}

					// Reached only when every present file uploaded without exception; this
					// message is what triggers confirm.
					handler.sendEmptyMessage(1);
					
				} catch (ClientException e) {
					// 本地异常如网络异常等
					e.printStackTrace();
					// Either exception type stops the remaining uploads, skips the message to the
					// handler, and calls upLoadFailed instead, so the form is not posted.
					upLoadFailed();
				}  catch (ServiceException e) {
					// 服务异常
					Log.e("RequestId", e.getRequestId());
					Log.e("ErrorCode", e.getErrorCode());
					Log.e("HostId", e.getHostId());
					Log.e("RawMessage", e.getRawMessage());
					upLoadFailed();
				}
			}
		}.start();
	};

	
	
	/**
	 * Requests a square 1:1 crop of 180 by 180 pixels returned as data under request code 2, which
	 * onActivityResult leaves unhandled.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "png");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
}
