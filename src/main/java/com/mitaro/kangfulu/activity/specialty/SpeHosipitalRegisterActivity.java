/*
 * Runs a hospital registration form that gathers text fields, a grid of sickness labels, three
 * toggleable service types, a public or private choice, four photos and an optional document.
 * showPhont and onActivityResult turn each picked or captured image into a local file path, chosen
 * by iv_type. The confirm button needs the agreement checkbox ticked and then starts upLoadToOss,
 * which pushes every set path to OSS on a worker thread and records the resulting URLs. A Handler
 * message then runs confirm on the main thread, which posts all fields and URLs to the userDetail
 * update endpoint. The label list starts with an "all" entry at index 0 and is extended
 * asynchronously from the server.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.mitaro.kangfulu.bean.LabelBean;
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

public class SpeHosipitalRegisterActivity extends BaseActivity {
	private static final String tag = "SpeChangeHospitalActivity";
	/**
	 * Remote URL of the uploaded document, built from Constant.OSSURL plus the key, and null while
	 * no document was uploaded.
	 */
	protected String ossFileUrl;
	private EditText et_instrution, et_address, et_department, et_depart_man,
			et_depart_phone, et_heal_man, et_heal_phone, et_real_name,
			et_idcard, et_introduce, et_account, et_unit_phone;
	private MyGridView gv_sicktype;
	private ImageView iv_avatar, iv_idcard, iv_work_card, iv_zhichen;
	/**
	 * picFileAvatar is the one shared target file for whichever image is being picked; each
	 * showPhont call replaces it with a new timestamp-named file.
	 */
	private File picFileAvatar, picArticle;
	/**
	 * The osspath fields hold remote URLs set by upLoadToOss, and filepath holds the local
	 * document accepted under request code 3.
	 */
	private String osspathAvatar, osspathIdcard, osspathZhichen, osspathWorkCard,filepath;
	/**
	 * Selects which image slot the next result fills: 1 avatar, 2 idcard, 3 zhichen, 4 work card;
	 * set by the click handlers before showPhont.
	 */
	private int iv_type = 0;
	/**
	 * Only isPulic has an explicit initializer, but every boolean field starts false, so all three
	 * service types start unselected and the form starts as private.
	 */
	private boolean isHome, isAreaHosipital, isCityHosipital, isPulic = false;
	private TextView tv_home, tv_yuannei_kangfu, tv_yuannei_zhenduan,
			tv_public, tv_private, tv_up_article,xieyi_tv;

	/**
	 * Index 0 is the local "all" entry, and indexes 1 and up are server labels; the grid click
	 * handler and getLable both depend on this layout.
	 */
	private List<LabelBean> listLable;
	private SickTypeAdapter sickLabelAdapter;
	private Button bt_confirm;
	private CheckBox cb_xieyi;
	private DialogShowMsg dialogShowMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_hosipital);
		initView();
		initData();
		initEvent();
	}

	private void initData() {

		dialogShowMsg = new DialogShowMsg(context);

		initgetLable();
	}

	/**
	 * The adapter is bound before the request so the grid shows the "all" entry at once; server
	 * labels are appended only when status is true and the result array is non-empty, otherwise
	 * the list keeps just that entry.
	 */
	private void initgetLable() {
		listLable = new ArrayList<LabelBean>();
		LabelBean labelBean = new LabelBean("全部");
		listLable.add(labelBean);
		sickLabelAdapter = new SickTypeAdapter(context, listLable);
		gv_sicktype.setAdapter(sickLabelAdapter);
		HttpUtil.get(Constant.IP + "api/v1/lable/getByType?type=0",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.v("sickLabelAdapter", response.toString());
							if (response != null
									&& response.getBoolean("status")) {
								List<LabelBean> listLabelTemp = JSON
										.parseArray(
												response.getString("result"),
												LabelBean.class);
								if (listLabelTemp != null
										&& listLabelTemp.size() > 0) {
									listLable.addAll(listLabelTemp);
									// The same list instance is passed back, so setList mainly
									// triggers the refresh alongside notifyDataSetChanged.
									sickLabelAdapter.setList(listLable);
									sickLabelAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		et_instrution = (EditText) findViewById(R.id.et_instrution);
		et_address = (EditText) findViewById(R.id.et_address);
		et_department = (EditText) findViewById(R.id.et_department);
		et_depart_man = (EditText) findViewById(R.id.et_depart_man);
		et_depart_phone = (EditText) findViewById(R.id.et_depart_phone);
		et_heal_man = (EditText) findViewById(R.id.et_heal_man);
		et_heal_phone = (EditText) findViewById(R.id.et_heal_phone);
		et_unit_phone = (EditText) findViewById(R.id.et_unit_phone);
		et_account = (EditText) findViewById(R.id.et_account);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		
		 tv_up_article = (TextView) findViewById(R.id.tv_up_article);
		gv_sicktype = (MyGridView) findViewById(R.id.gv_sicktype);
		xieyi_tv=(TextView) findViewById(R.id.xieyi_tv);
		
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);

		et_introduce = (EditText) findViewById(R.id.et_introduce);

		tv_home = (TextView) findViewById(R.id.tv_home);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
		iv_zhichen = (ImageView) findViewById(R.id.iv_zhichen);
		iv_work_card = (ImageView) findViewById(R.id.iv_work_card);
		tv_yuannei_kangfu = (TextView) findViewById(R.id.tv_yuannei_kangfu);
		tv_yuannei_zhenduan = (TextView) findViewById(R.id.tv_yuannei_zhenduan);
		tv_public = (TextView) findViewById(R.id.tv_public);
		tv_private = (TextView) findViewById(R.id.tv_private);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);

	}

	private void initEvent() {

		gv_sicktype.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping "all" copies the opposite of its own current state onto every label,
				// including itself.
				if (position == 0) {
					if (listLable.get(0).isSelect()) {
						for (int i = 0; i < listLable.size(); i++) {
							listLable.get(i).setSelect(false);
						}
					} else {
						for (int i = 0; i < listLable.size(); i++) {
							listLable.get(i).setSelect(true);
						}
					}

				} else {
					listLable.get(position).setSelect(
							!listLable.get(position).isSelect());
				}
				// The "all" entry is recomputed from labels 1 onward. Example: with labels all, A,
				// B, selecting A and then B leaves all three selected. If only the "all" entry
				// exists, the loop does nothing and it ends up selected.
				boolean isAllSelect = true;
				for (int i = 1; i < listLable.size(); i++) {
					if (!listLable.get(i).isSelect()) {
						isAllSelect = false;
						break;
					}
				}
				listLable.get(0).setSelect(isAllSelect);
				sickLabelAdapter.setList(listLable);
				sickLabelAdapter.notifyDataSetChanged();

			}
		});
		iv_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// iv_type must be set before showPhont because getDataFromResult reads it later,
				// when the result comes back.
				iv_type = 1;
				showPhont(iv_type);

			}
		});
		iv_idcard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_type = 2;
				showPhont(iv_type);

			}
		});
		iv_zhichen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_type = 3;
				showPhont(iv_type);

			}
		});
		iv_work_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_type = 4;
				showPhont(iv_type);

			}
		});
		tv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three service-type views toggle independently, and getTypes reads their
				// flags when the form is submitted.
				if (isHome) {
					isHome = false;
				} else {
					isHome = true;
				}
				flushTextView(tv_home, isHome);
			}
		});
		tv_yuannei_kangfu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAreaHosipital) {
					isAreaHosipital = false;
				} else {
					isAreaHosipital = true;
				}
				flushTextView(tv_yuannei_kangfu, isAreaHosipital);

			}
		});
		tv_yuannei_zhenduan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCityHosipital) {
					isCityHosipital = false;
				} else {
					isCityHosipital = true;
				}
				flushTextView(tv_yuannei_zhenduan, isCityHosipital);

			}
		});
		tv_private.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Public and private are mutually exclusive, so both views are repainted through
				// flushIsPublic.
				isPulic = false;
				flushIsPublic();

			}
		});
		tv_public.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPulic = true;
				flushIsPublic();

			}
		});
		tv_up_article.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialogShowMsg.show();
				// The callback ignores the dialog text and calls getFile(3); the chosen document
				// comes back to onActivityResult under request code 3.
				dialogShowMsg.setCallBack(new CommentCallBack() {

					@Override
					public void getContent(String content) {

						getFile(3);
						
					}
				});
			}
		});
		bt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Uploads start only with the agreement ticked; the name and ID checks run later
				// in confirm, after the uploads have finished.
				if(cb_xieyi.isChecked()){
					upLoadToOss();
				}else{
					ToastUtil.showToast("请先选择阅读协议");
				}
				

			}
		});
		xieyi_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the agreement screen; the extra type 9 selects which protocol text
				// ProtocolActivity shows.
				startActivity(new Intent(context, ProtocolActivity.class).putExtra("type", 9));
			}
		});

		et_introduce.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// ACTION_MASK strips the pointer index so the comparison also matches on
				// multi-touch events. Releasing the lock on ACTION_UP gives scrolling back to the
				// parent. Returning false lets the EditText still handle the touch itself.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Runs on the main thread through the handler once every upload is done. Image and document
	 * fields that were never uploaded are sent as null. On a successful HTTP response the dialog
	 * closes, a success or failure toast is shown, and goToMain runs even when parsing throws; on
	 * an HTTP failure only the dialog closes and the user stays on the form.
	 */
	protected void confirm() {
		
		RequestParams params = new RequestParams();
		String ids=getLable();
		String types=getTypes();
		params.put("user.userid",
				PreferenceUtils.getPrefString(context, "userNo", ""));
		params.put("hospitalName", "" + et_instrution.getText().toString());
		params.put("department", "" + et_department.getText().toString());
		params.put("user.address", "" + et_address.getText().toString());
		params.put("departPerson", "" + et_depart_man.getText().toString());
		params.put("departPhone", "" + et_depart_phone.getText().toString());
		params.put("branchPerson", "" + et_heal_man.getText().toString());
		params.put("branchPhone", "" + et_heal_phone.getText().toString());

		params.put("hospitalLogo", osspathAvatar);
		params.put("hospitalUrl", osspathIdcard);
		params.put("departUrl", osspathZhichen);
		params.put("otherUrl", osspathWorkCard);
		params.put("wordUplod", ossFileUrl);
		
		params.put("introduce", "" + et_introduce.getText().toString());
		params.put("user.ids", ids);
		params.put("user.types", types);
		params.put("bankAccount", "" + et_account.getText().toString());
		// nature is the inverse of isPulic, so true is sent when private is selected, including
		// the default.
		params.put("nature", !isPulic);
		params.put("unitPhone", "" + et_unit_phone.getText().toString());
		// These checks run after most params are filled but before any request is made, so an
		// empty name or ID number stops the upload result from being saved and closes the dialog.
		if(TextUtils.isEmpty(et_real_name.getText().toString())){
			pDialog.dismiss();
			ToastUtil.showToast("注册人姓名不能为空");
			return ;
		}
	
		if(TextUtils.isEmpty(et_idcard.getText().toString())){
			pDialog.dismiss();
			ToastUtil.showToast("注册人身份证号不能为空");
			return ;
		}
		
		params.put("user.realname",  "" + et_real_name.getText().toString());
		params.put("user.idcard",  "" + et_idcard.getText().toString());
		
		// The userStatus value is passed through from the launching intent, falling back to 0 when
		// it is absent.
		params.put("user.userStatus",  "" + getIntent().getIntExtra("userStatus", 0));
		HttpUtil.post(Constant.IP + "api/v1/userDetail/update", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.v(tag, response.toString());
						pDialog.dismiss();
						try {
							if (response.getBoolean("status")) {
								ToastUtil.showToast("保存成功");
							} else {
								ToastUtil.showToast("保存失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						goToMain();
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

	/**
	 * Builds a comma list of type codes: home 2, area 1, city 0. Example: home and city selected
	 * gives "2,0," and then "2,0". With nothing selected the empty string is kept, because the
	 * trim needs more than one character.
	 */
	private String getTypes() {
		String typeText="";
		if(isHome){
			typeText+="2,";
		}
		if(isAreaHosipital){
			typeText+="1,";
		}
		if(isCityHosipital){
			typeText+="0,";
		}
		if(typeText.length()>1){
			typeText=typeText.substring(0, typeText.length() - 1) ;
		}
		return typeText;
	}

	/**
	 * Joins the ids of selected labels in list order, including index 0 when it is selected.
	 * Example: all unselected, id 5 selected, id 7 unselected gives "5," from the loop and "5"
	 * after the trim; with 7 also selected the result is "5,7" directly.
	 */
	private String getLable() {
		String ids = "";
		for (int i = 0; i < listLable.size(); i++) {
			if (listLable.get(i).isSelect()) {
				if (i == listLable.size() - 1) {
					ids += listLable.get(i).getId();
				} else {
					ids += listLable.get(i).getId() + ",";
				}
			}
		}
		// drop the trailing separator left when the last label is not selected
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		Log.v("ids", ids);
		return ids;

	}

	private void flushIsPublic() {
		flushTextView(tv_private, !isPulic);
		flushTextView(tv_public, isPulic);
		if (isPulic) {

		} else {

		}

	}

	/**
	 * Paints both the background and the text colour from the select or unselect colour pair, so
	 * each toggle view always shows its current flag.
	 */
	private void flushTextView(TextView tv, boolean select) {
		if (select) {
			tv.setBackgroundColor(getResources().getColor(
					R.color.appoint_item_bg_select));
			tv.setTextColor(getResources()
					.getColor(R.color.appoint_item_txt_select));
		} else {
			tv.setBackgroundColor(getResources().getColor(
					R.color.appoint_item_bg_unselect));
			tv.setTextColor(getResources().getColor(
					R.color.appoint_item_txt_unselect));
		}

	}

	/**
	 * The type argument is not read; the slot comes from iv_type. The new file is created before
	 * the chooser opens, so a camera capture writes straight into it through EXTRA_OUTPUT.
	 */
	protected void showPhont(int type) {

		String name = System.currentTimeMillis() + ".png";

		picFileAvatar = new File(FolderUtil.createFile(), name);
		String[] items = new String[] { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，
						// 在items数组里面定义了两种方式，拍照的下标为1所以就调用摄像头
						if (item == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imageUri = Uri.fromFile(picFileAvatar);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, 1);
						} else {
							// 用来打开相册的
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
							intent.setType("image/*");
							startActivityForResult(intent, 0);
						}
					}
				}).create();
		dlg.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 开启摄像头
		if (requestCode == 1) {
			// resultCode is not checked. The camera branch proceeds only if the target file
			// exists, and the gallery branch only if data is non-null, which handles a cancelled
			// pick.
			if (picFileAvatar != null && picFileAvatar.exists()) {
				String path = picFileAvatar.getAbsolutePath();
				getDataFromResult(path);
			}
			// 相册
		} else if (requestCode == 0 ) {
			if (data != null) {
				Uri uri = data.getData();
				String path = UriUtils.getPath(context, uri);
				getDataFromResult(path);
			}
		} else if (requestCode == 2 ) {

		}else if(requestCode==3){

			// For a document, filepath changes only when FolderUtil.isWord accepts the path, so a
			// rejected pick keeps any earlier accepted document.
			if (data == null || data.getData() == null) {

				return;

			}
			Uri uri = data.getData();
			String path = UriUtils.getPath(context, uri);
			if(FolderUtil.isWord(path)){
				ToastUtil.showToast("选择文档成功");
				filepath=path;
			}else{
				ToastUtil.showToast("请重新选择文档");
			}

		}
	}

	/**
	 * Decodes the source through BitmapUtils.Zoom2Bitmap and writes it as JPEG quality 100 into
	 * picFileAvatar, so the file later uploaded is this re-encoded copy, not the gallery original.
	 * Any exception is only printed, and the slot's path field keeps its earlier value.
	 */
	private void getDataFromResult(String path) {
		if (path != null) {
			try {

				Bitmap photo = BitmapUtils.Zoom2Bitmap(path);
				FileOutputStream out = new FileOutputStream(picFileAvatar);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				// The slot's local path is set only here; upLoadToOss skips every slot whose path
				// is still null.
				if (iv_type == 1) {
					iv_avatar.setImageBitmap(photo);
					pathAvatar = picFileAvatar.getAbsolutePath();
				} else if (iv_type == 2) {
					pathIdcard = picFileAvatar.getAbsolutePath();
					iv_idcard.setImageBitmap(photo);
				} else if (iv_type == 3) {
					iv_zhichen.setImageBitmap(photo);
					pathZhichen = picFileAvatar.getAbsolutePath();
				} else if (iv_type == 4) {
					iv_work_card.setImageBitmap(photo);
					pathWorkCard = picFileAvatar.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage and therefore
	 * confirm run there; the message's what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			confirm();
		}
	};
	/**
	 * The path fields hold local files waiting for upload, filled by getDataFromResult and read on
	 * the upload thread.
	 */
	private String pathAvatar;
	private String pathIdcard;
	private String pathZhichen;
	private String pathWorkCard;

	/**
	 * OSS putObject blocks, so uploads run on a worker thread. Each image or document is uploaded
	 * only when its local path is set, and its osspath field or ossFileUrl stays null otherwise.
	 * On either exception the message is never sent, so confirm is not reached; upLoadFailed
	 * closes the dialog with a failure toast instead.
	 */
	private void upLoadToOss() {
		pDialog.show();
		Thread thread = new Thread() {
			public void run() {

				try {
					if (pathAvatar != null) {
						// Each key is a folder prefix plus the current time in milliseconds, and
						// the public URL is Constant.OSSURL plus that key. Uploads run one after
						// another, so each putObject call finishes before the next starts.
						String key = "image/" + System.currentTimeMillis();
						PutObjectRequest put = new PutObjectRequest("kangfulu",
								key, pathAvatar);
						MyApplication.applicaiton.oss.putObject(put);
						Log.v("osss", Constant.OSSURL + key);
						osspathAvatar = Constant.OSSURL + key;
					}
					if (pathZhichen != null) {
						String key = "image/" + System.currentTimeMillis();
						PutObjectRequest put = new PutObjectRequest("kangfulu",
								key, pathZhichen);
						MyApplication.applicaiton.oss.putObject(put);
						osspathZhichen = Constant.OSSURL + key;
						Log.v("osss", osspathZhichen);
					}
					if (pathIdcard != null) {
						String key = "image/" + System.currentTimeMillis();
						PutObjectRequest put = new PutObjectRequest("kangfulu",
								key, pathIdcard);
						MyApplication.applicaiton.oss.putObject(put);
						osspathIdcard = Constant.OSSURL + key;
						Log.v("osss", osspathIdcard);
					}
					if (pathWorkCard != null) {
						String key = "image/" + System.currentTimeMillis();
						PutObjectRequest put = new PutObjectRequest("kangfulu",
								key, pathWorkCard);
						MyApplication.applicaiton.oss.putObject(put);
						osspathWorkCard = Constant.OSSURL + key;
						Log.v("osss", Constant.OSSURL + key);
					}
					if (filepath != null) {
						String key = "word/" + System.currentTimeMillis();
						PutObjectRequest put = new PutObjectRequest("kangfulu",
								key, filepath);
						MyApplication.applicaiton.oss.putObject(put);
						ossFileUrl = Constant.OSSURL + key;
						Log.v("osss", Constant.OSSURL + key);
					}
					// Reached only after every present upload has succeeded; this message is the
					// only path from the upload thread to confirm.
					handler.sendEmptyMessage(1);

				} catch (ClientException e) {
					e.printStackTrace();
					upLoadFailed();
				} catch (ServiceException e) {
					Log.e("RequestId", e.getRequestId());
					Log.e("ErrorCode", e.getErrorCode());
					Log.e("HostId", e.getHostId());
					Log.e("RawMessage", e.getRawMessage());
					upLoadFailed();
				}
			};
		};
		thread.start();

	}


	/**
	 * Builds a square crop request with output width and height both equal to the screen width.
	 * With return-data true the cropped image comes back in the result extras, under request code
	 * 2.
	 */
	public void cropImage(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", getScreenWidth());

		intent.putExtra("outputY", getScreenWidth());

		intent.putExtra("outputFormat", "png");

		intent.putExtra("noFaceDetection", true);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, 2);

	}

}
