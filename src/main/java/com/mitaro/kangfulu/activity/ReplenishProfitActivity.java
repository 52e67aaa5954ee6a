/*
 * Collects a patient's name, age, sex, ID number and address, plus up to four photos, then uploads
 * the photos to OSS and saves the record to the server. The new record's name and id are returned
 * to the caller. Tapping a photo slot sets iv_type and opens a dialog to pick from the album or
 * take a photo; opening the dialog also creates a fresh target file. onActivityResult uses iv_type
 * and that file to fill the matching slot's preview and cameraNPath. Confirming checks the text
 * fields and uploads each filled slot on a worker thread into ossPathN. The handler then calls
 * postData on the main thread, which joins those URLs and posts the form.
 */
package com.mitaro.kangfulu.activity;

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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.ReplenishProfileBean;
import com.mitaro.kangfulu.utils.BitmapUtils;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplenishProfitActivity extends BaseActivity {
	
	private Button bt_confirm;
	private EditText et_name;
	private EditText et_age;
	private EditText et_sex;
	private EditText et_idcard;
	private EditText et_address;
	private ImageView iv_camera1;
	private ImageView iv_camera2;
	private ImageView iv_camera3;
	private ImageView iv_camera4;
	
	/**
	 * Absolute path of the re-encoded local image for each slot. It stays null until that slot
	 * receives a picture, and upLoadToOss skips null slots.
	 */
	private String camera1Path;
	private String camera2Path;
	private String camera3Path;
	private String camera4Path;
	
	private String tag="ReplenishProfitActivity";
	private String userName;
	private String sex;
	private String age;
	private String idcard;
	private String address;
	/**
	 * Slot (1 to 4) whose picture is being chosen. It is set before the picker starts and read
	 * again in onActivityResult to decide which preview and path to fill.
	 */
	private int iv_type;
	/**
	 * Target file for the current pick. Each opening of the dialog gives it a new timestamped
	 * name; the camera writes into it, and getDataFromResult overwrites it with the re-encoded
	 * bitmap.
	 */
	private File file;
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there.
	 * The message content is ignored, and any message starts postData.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			postData();
		};
	};
	/**
	 * Public URLs of the uploaded photos. The upload thread writes them and getListStr joins them.
	 */
	protected String ossPath1;
	protected String ossPath2;
	protected String ossPath3;
	protected String ossPath4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replenish_profit);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		bt_confirm=(Button) findViewById(R.id.bt_confirm);
		et_name=(EditText) findViewById(R.id.et_name);
		et_age=(EditText) findViewById(R.id.et_age);
		et_sex=(EditText) findViewById(R.id.et_sex);
		et_idcard=(EditText) findViewById(R.id.et_idcard);
		et_address=(EditText) findViewById(R.id.et_address);
		iv_camera1=(ImageView) findViewById(R.id.iv_camera1);
		iv_camera2=(ImageView) findViewById(R.id.iv_camera2);
		iv_camera3=(ImageView) findViewById(R.id.iv_camera3);
		iv_camera4=(ImageView) findViewById(R.id.iv_camera4);
	}
	private void initData() {
		 
	}
	private void initEvent() {
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		iv_camera1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=1;
				showPhont(iv_type);
			}
		});
		iv_camera2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=2;
				showPhont(iv_type);
			}
		});
		iv_camera3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=3;
				showPhont(iv_type);
			}
		});
		iv_camera4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_type=4;
				showPhont(iv_type);
			}
		});
	}

	protected void showPhont(final int iv_type) {
		
		// The current time in milliseconds gives each opening of the dialog its own file name, so
		// a later pick does not overwrite the file an earlier slot points to.
		String fileName= System.currentTimeMillis()+".png";
		 file = new File(FolderUtil.createFile(), fileName);
		String[] strs = new String[]{"相册", "拍照"};
	     AlertDialog dlg = new AlertDialog.Builder(ReplenishProfitActivity.this)
	     		   .setTitle("选择")
	               .setItems(strs, new DialogInterface.OnClickListener(){
			                     // item is the index into strs, so 1 is the second entry (camera)
			                     // and anything else is the album. Request codes 1 and 0 tell
			                     // onActivityResult which source returned.
			                     public void onClick (DialogInterface dialog,int item){
			                       //判断是哪个数据项目被选中
			                           if(1==item){
				 					   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				 				        	Uri u=Uri.fromFile(file);
				 					       	   intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				 					       	   // EXTRA_OUTPUT makes the camera write the full image
				 					       	   // into file instead of returning a thumbnail, which
				 					       	   // is why request 1 reads the file rather than the
				 					       	   // Intent.
				 					       	   intent.putExtra(MediaStore.EXTRA_OUTPUT, u);  
				 					     startActivityForResult(intent, 1);
			                           }
			                           else{
			                        	   Intent intent = new Intent(Intent.ACTION_PICK);
			                      	          intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			                      	          intent.setType("image/*");
			                      	        startActivityForResult(intent, 0);
			                           }
			                     }}).create();
          dlg.show();
		
	}
	
	/**
	 * Fields are checked in order and only the first empty one is reported. Photos are optional,
	 * so the upload starts whenever all five texts are non-empty.
	 */
	private void confirm() {
		userName=et_name.getText().toString();
		age=et_age.getText().toString();
		sex=et_sex.getText().toString();
		idcard=et_idcard.getText().toString();
		address=et_address.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.showToast("患者姓名不能为空");
		}else if (TextUtils.isEmpty(age)) {
			ToastUtil.showToast("患者年龄不能为空");
		}else if (TextUtils.isEmpty(sex)) {
			ToastUtil.showToast("患者性别不能为空");
		}else if (TextUtils.isEmpty(idcard)) {
			ToastUtil.showToast("患者身份证号不能为空");
		}else if (TextUtils.isEmpty(address)) {
			ToastUtil.showToast("患者地址不能为空");
		}else {
			upLoadToOss();
		}
	}
	/**
	 * Runs after the uploads, so listPic holds whichever ossPathN values were set. userid comes
	 * from the stored userNo preference, or an empty string if none is stored.
	 */
	private void postData() {
		RequestParams params= new RequestParams();
		params.put("username", userName);
		params.put("age", age);
		params.put("idCard", idcard);
		params.put("sex", sex);
		params.put("address", address);
		params.put("userid", PreferenceUtils.getPrefString(context, "userNo", ""));
		params.put("listPic", getListStr());
		HttpUtil.post(Constant.IP+"api/v1/prepareExtend/save", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.v(tag, response.toString());
				try {
					// pDialog was shown in upLoadToOss and is dismissed in each callback here,
					// which ends the progress display started by confirm.
					pDialog.dismiss();
					// When status is true, the result object is parsed and its name and id go back
					// to the caller with result code 1. Otherwise the server's errormsg is shown
					// and the screen stays open.
					if (response.getBoolean("status")) {
						ReplenishProfileBean reBean = JSON.parseObject(response.getString("result"), ReplenishProfileBean.class);
						Intent data= new Intent();
						data.putExtra("name", reBean.getUsername());
						data.putExtra("id", reBean.getId());
						setResult(1, data);
						finish();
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
				pDialog.dismiss();
				if (errorResponse!=null) {
					Log.v("asd", errorResponse.toString());
				}else{
					Log.v("asd", "null=====");
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pDialog.dismiss();
			}
		});
	}
	
	/**
	 * Joins the non-empty URLs in slot order, putting a comma before each one after slot 1. With
	 * slots 1 and 3 uploaded as a and c, the result is a,c.
	 */
	private String  getListStr() {
		String str="";
		if (!TextUtils.isEmpty(ossPath1)) {
			str+=ossPath1;
		}
		Log.v("str==1", str);
		if (!TextUtils.isEmpty(ossPath2)) {
			str+=","+ossPath2;
		}
		Log.v("str==2", str);
		if (!TextUtils.isEmpty(ossPath3)) {
			str+=","+ossPath3;
		}
		if (!TextUtils.isEmpty(ossPath4)) {
			str+=","+ossPath4;
		}
		Log.v("str==4", str);
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the camera, 0 the album picker and 2 the crop screen started by cropImage.
		// For the camera, the existence of file is taken as the sign that a photo was written.
		if(requestCode ==1){
			if (file!=null&&file.exists()) {
				getDataFromResult(file.getAbsolutePath());
			}
		}else if(requestCode ==0){
			if(data!=null){
				// The album returns a content Uri, which UriUtils.getPath turns into a file path
				// for getDataFromResult.
				getDataFromResult(UriUtils.getPath(context, data.getData()));
			}
		}else if(requestCode ==2){
			if(data!=null){
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Because return-data is set, the crop screen returns the cropped bitmap in
					// the data extra. Here it is written as JPEG into file and shown in the slot
					// named by iv_type.
					Bitmap photo = (Bitmap) bundle.getParcelable("data");
					if(photo!=null){
						try {
							FileOutputStream out = new FileOutputStream(file);
							photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							if (iv_type==1) {
								iv_camera1.setImageBitmap(photo);
								camera1Path=file.getAbsolutePath();
							}else if (iv_type==2) {
								iv_camera2.setImageBitmap(photo);
								camera2Path=file.getAbsolutePath();
							}else if (iv_type==3) {
								iv_camera3.setImageBitmap(photo);
								camera3Path=file.getAbsolutePath();
							}else if (iv_type==4) {
								iv_camera4.setImageBitmap(photo);
								camera4Path=file.getAbsolutePath();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Loads the picture at path through BitmapUtils.Zoom2Bitmap, re-encodes it as JPEG at quality
	 * 100 into file, and records file's path for the current slot, so the upload reads the app's
	 * own copy rather than the source. A null path does nothing, and an exception before the slot
	 * assignment is printed and leaves the slot as it was.
	 */
	private void getDataFromResult(String path){
		if(path!=null){
			try {
				Bitmap photo= BitmapUtils.Zoom2Bitmap(path);
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				if (iv_type==1) {
					iv_camera1.setImageBitmap(photo);
					camera1Path=file.getAbsolutePath();
				}else if (iv_type==2) {
					iv_camera2.setImageBitmap(photo);
					camera2Path=file.getAbsolutePath();
				}else if (iv_type==3) {
					iv_camera3.setImageBitmap(photo);
					camera3Path=file.getAbsolutePath();
				}else if (iv_type==4) {
					iv_camera4.setImageBitmap(photo);
					camera4Path=file.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Asks the system crop activity for a square crop, sized to the screen width and returned
	 * inline as data under request code 2.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", getScreenWidth());// 输出图片大小
		intent.putExtra("outputY", getScreenWidth());
		intent.putExtra("outputFormat","png");          //图片格式
		intent.putExtra("noFaceDetection", true);	// 去除人脸检测
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	/**
	 * Shows the progress dialog, then uploads each filled slot in order 1 to 4 on a new thread,
	 * since the OSS putObject call blocks until the upload ends.
	 */
	private void upLoadToOss() {
		pDialog.show();
		new Thread(){
			public void run() {
				try {
					if (camera1Path!=null) {
						// Each object key is image/ plus the current milliseconds. The URL kept
						// for postData is Constant.OSSURL followed by that key.
						String objectKey="image/"+System.currentTimeMillis()+".png";
						PutObjectRequest put = new PutObjectRequest("kangfulu", objectKey, camera1Path);
						MyApplication.applicaiton.oss.putObject(put);
						Log.v("osss1", Constant.OSSURL+objectKey);
						ossPath1 = Constant.OSSURL+objectKey;
					}
					if (camera2Path!=null) {
						String objectKey="image/"+System.currentTimeMillis()+".png";
						PutObjectRequest put = new PutObjectRequest("kangfulu", objectKey, camera2Path);
						MyApplication.applicaiton.oss.putObject(put);
						ossPath2 = Constant.OSSURL+objectKey;
						Log.v("osss2", Constant.OSSURL+objectKey);
					}
					if (camera3Path!=null) {
						String objectKey="image/"+System.currentTimeMillis()+".png";
						PutObjectRequest put = new PutObjectRequest("kangfulu", objectKey, camera3Path);
						MyApplication.applicaiton.oss.putObject(put);
						ossPath3 = Constant.OSSURL+objectKey;
						Log.v("osss3", Constant.OSSURL+objectKey);
					}
					if (camera4Path!=null) {
						String objectKey="image/"+System.currentTimeMillis()+".png";
						PutObjectRequest put = new PutObjectRequest("kangfulu", objectKey, camera4Path);
						MyApplication.applicaiton.oss.putObject(put);
						ossPath4 = Constant.OSSURL+objectKey;
						Log.v("osss4", Constant.OSSURL+objectKey);
					}
					// Reached only when every attempted upload succeeded. The handler then calls
					// postData on the main thread.
					handler.sendEmptyMessage(1);
				} catch (ClientException e) {
					// 本地异常如网络异常等
					e.printStackTrace();
					// A client or service error skips the handler message, so postData is not
					// called for this attempt.
					upLoadFailed();
				} catch (ServiceException e) {
					// 服务异常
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
