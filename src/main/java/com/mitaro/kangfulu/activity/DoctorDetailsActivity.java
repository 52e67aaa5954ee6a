/*
 * Doctor detail screen: the userid and realname extras from the launching Intent drive a
 * userDetail/find request. The first item of that result becomes doctorBean and fills the header
 * views, the WebView and, through getComment, the comment list. Liking, commenting and booking
 * send a user with no stored user number to login. Commenting and booking also require
 * isTrueName() to pass, otherwise the profile dialog opens. listCommentBean is shared by reference
 * with commentAdapter, and getComment only appends to it, so a refresh must clear it first. Every
 * request that shows pDialog dismisses it on success and on each overridden failure.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.CommentAdapter;
import com.mitaro.kangfulu.bean.CommentBean;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.Options;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.DialogComment;
import com.mitaro.kangfulu.views.DialogReprofile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情页面
 * 
 */
public class DoctorDetailsActivity extends BaseActivity  {
	private TextView tv_appoint_online,tv_sex,
	tv_name,tv_praise_num,tv_comment_num,tv_readnum,tv_address,tv_heal,tv_comment2;
	private WebView webview;
	private ListView listview;
	private DialogComment dialogComment;
	/**
	 * Same list instance the adapter displays: getComment appends to it and postComment clears it.
	 */
	private List<CommentBean> listCommentBean;
	private CommentAdapter commentAdapter;
	/**
	 * Doctor id from the Intent extra, used for the detail query and the getJudge check.
	 */
	private String userid;
	/**
	 * Null until the find request returns a non-empty list, so later handlers check it before use.
	 */
	private DoctorBean doctorBean;
	private String realName;
	private String tag="DoctorDetailsActivity";
	private ImageView iv_logo; 
	private DialogReprofile  dialogReporfile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctordetails_activity);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		realName = getIntent().getStringExtra("realname");
		tv_name.setText(""+realName);
		dialogComment=new DialogComment(context);
		dialogReporfile=new DialogReprofile(context);
		// The list and adapter are wired before the request starts, so getComment's callback
		// always has an adapter to notify.
		listCommentBean = new ArrayList<CommentBean>();
		commentAdapter = new CommentAdapter(context, listCommentBean);
		listview.setAdapter(commentAdapter);

		userid = getIntent().getStringExtra("userid");
		Log.v("big", "" + userid);
		pDialog.show();
		HttpUtil.get(Constant.IP +"api/v1/userDetail/find"+"?userid="+userid, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Dismissed first inside the try, so the spinner closes even if reading the
					// JSON throws.
					pDialog.dismiss();
					if (response.getBoolean("status")) {
						Log.i(tag, response.toString());
						 // The result is parsed as a list and only its first element is kept. A
						 // null or empty list leaves doctorBean null and the views unfilled.
						 List<DoctorBean> listDoctor = JSON.parseArray(response.getString("result"), DoctorBean.class);
						 if (listDoctor!=null&&listDoctor.size()>0){
							 doctorBean=listDoctor.get(0);
							 setData(doctorBean);
						 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Failures arrive through separate overloads depending on how the body parsed, and
			// both are overridden so pDialog is dismissed either way.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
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
	 * Fills the views from the loaded doctor, loads its html field as a page in the WebView, then
	 * fetches comments using the bean's userid rather than the Intent extra.
	 */
	protected void setData(DoctorBean doctorBean) {
		if(doctorBean!=null){
			tv_sex.setText(doctorBean.getSex());
			tv_heal.setText(doctorBean.getLevelName());
			tv_address.setText(doctorBean.getHospitalName());
			tv_readnum.setText("阅读   "+doctorBean.getReadNumber()+"次");
			tv_praise_num.setText("点赞   "+doctorBean.getPraiseNumber()+"次");
			tv_comment_num.setText("点评   "+doctorBean.getCommentNumber()+"次");
			ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), iv_logo, Options.getListOptions());
			webview.loadUrl(doctorBean.getHtml());
			getComment(doctorBean.getUserid());
		}
	}

	private void initView() {
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_heal=(TextView) findViewById(R.id.tv_heal);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_readnum=(TextView) findViewById(R.id.tv_readnum);
		tv_praise_num=(TextView) findViewById(R.id.tv_praise_num);
		tv_comment_num=(TextView) findViewById(R.id.tv_comment_num);
		tv_appoint_online =(TextView) findViewById(R.id.tv_appoint_online);
		iv_logo=(ImageView) findViewById(R.id.iv_logo);
		webview=(WebView) findViewById(R.id.webview);
		listview = (ListView) findViewById(R.id.listview);
		tv_comment2=(TextView) findViewById(R.id.tv_comment2);
	}

	private void initEvent() {
		tv_appoint_online.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				//线上预约
				if (TextUtils.isEmpty(getUserNo())) {
					gotoLogin();
				} else {
					if (!isTrueName()) {
						dialogReporfile.show();
					} else {
						// Users whose status does not allow booking stop here with a toast.
						// isCanAppoint then re-checks login through the userNo preference before
						// calling the server.
						if(!isUserStatusCanAppoint()){//用户预约状态
							ToastUtil.showToast("此功能暂时只向普通用户开放");
							return;
						}
						isCanAppoint();}
				}
			}
		});

		// 点赞
		tv_praise_num.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postPraise();
			}
		});
		tv_comment_num.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showComment();
			}
		});
		// Both comment labels open the same dialog.
		tv_comment2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showComment();
			}
		});
		iv_logo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the full-size viewer only once the doctor has loaded and has a non-empty
				// avatar URL.
				if(doctorBean!=null&&!TextUtils.isEmpty(doctorBean.getAvatar())){
				startActivity(new Intent(context,ShowBigImageActivity.class).putExtra("url", doctorBean.getAvatar()));
			}}
		});
	}

	protected void showComment() {
		// Login here is judged by the "userNo" preference, while the appointment button checks
		// getUserNo().
		if (TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "userNo", ""))) {
			gotoLogin();
		} else {
			if(!isTrueName()){
				dialogReporfile.show();
			} else{
				dialogComment.show();
				// The callback is set each time the dialog is shown, and the text it returns goes
				// to postComment.
				dialogComment.setCallBack(new CommentCallBack() {
					public void getContent(String content) {
						postComment(content);
					}
				});}
		}
	}

	/**
	 * Sends the comment against doctorBean's userid, with the commenter taken from the userNo
	 * preference. If the doctor has not loaded yet, nothing is sent and no spinner appears.
	 */
	protected void postComment(String content) {
		String isUserid = PreferenceUtils.getPrefString(context, "userNo", "");
		RequestParams params=new RequestParams();
		if(doctorBean!=null){
			Log.v("hospitalBean", "hospitalBean");
			params.put("userid", doctorBean.getUserid());
			params.put("type", 1);
			params.put("isuserid", isUserid);
			params.put("content", content);
			pDialog.show();
			HttpUtil.post(Constant.IP +"api/v1/userComment/save", params, new JsonHttpResponseHandler(){
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									pDialog.dismiss();
									if(response.getBoolean("status")){
										ToastUtil.showToast("评论成功");
										dialogComment.clear();
										// Cleared before getComment because that method appends.
										// Without this, every earlier comment would be listed
										// twice after a post.
										listCommentBean.clear();
										commentAdapter.notifyDataSetChanged();
										// Each accepted comment raises the loaded count by one.
										doctorBean.setCommentNumber(doctorBean.getCommentNumber()+1);
										tv_comment_num.setText("点评   "+doctorBean.getCommentNumber()+"次");
										getComment(doctorBean.getUserid());
									}else{
										ToastUtil.showToast(response.getString("errormsg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							// This overload also logs the body when the error reply parsed as a
							// JSON array.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								pDialog.dismiss();
								if(errorResponse!=null){
									Log.v("faile", errorResponse.toString());}
							}
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								pDialog.dismiss();
							}
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								pDialog.dismiss();
							}
						});
		}
	}

	/**
	 * Appends the server's comments to listCommentBean. Status false or an empty result leaves the
	 * list untouched, and no spinner is shown for this request.
	 */
	private void getComment(String doctorUserid) {
		HttpUtil.get(Constant.IP +"api/v1/userComment/get"+"?userid="+doctorUserid, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("status")) {
						List<CommentBean> listTemp = JSON.parseArray(response.getString("result"), CommentBean.class);
						if(listTemp!=null&&listTemp.size()>0){
							listCommentBean.addAll(listTemp);
							commentAdapter.setList(listCommentBean);
							commentAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}); 
	}

	/**
	 * Unlike commenting, liking needs only a stored user number and makes no real-name check.
	 */
	protected void postPraise() {
		String isUserid = PreferenceUtils.getPrefString(context, "userNo", "");
		if(TextUtils.isEmpty(isUserid)){    
			gotoLogin();
		}else{
			RequestParams params=new RequestParams();
			if(doctorBean!=null){
			params.put("userid", doctorBean.getUserid());
			params.put("isuserid", isUserid);
			pDialog.show();
			HttpUtil.post(Constant.IP +"api/v1/userDetail/edit", params, new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						pDialog.dismiss();
						if(response.getBoolean("status")){
							ToastUtil.showToast("点赞成功");
							// The parentheses force a numeric sum before string concatenation, so
							// a loaded count of 7 shows as 8 rather than "71". doctorBean itself
							// keeps the loaded count.
							tv_praise_num.setText("点赞   "+(doctorBean.getPraiseNumber()+1)+"次");
						}else{
							ToastUtil.showToast(response.getString("errormsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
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
			}}
		
	}
	protected void isCanAppoint() {
		if (TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "userNo", ""))) {
			gotoLogin();
		} else {
			pDialog.show();
			// Calls getJudge with the userid taken from the Intent, and the reply decides whether
			// and how booking proceeds.
			HttpUtil.get(Constant.IP + "api/v1/user/getJudge"+"?userid="+userid, new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								Log.v("appoint", response.toString());
								if (response.getBoolean("status")) {
									UserBean userBean=JSON.parseObject(response.getString("result"), UserBean.class);
									if(userBean!=null){
									if(userBean.getTempList()!=null){
									String str="";
									// Joins every tempList entry with no separator: entries "1"
									// and "3" give "13". The result is passed on as the usertype
									// extra.
									for(int i=0;i<userBean.getTempList().size();i++){
										str=str+userBean.getTempList().get(i);
									}
										Log.i("1111", String.valueOf(doctorBean));
										// When the agreement must be shown, ProtocolActivity comes
										// first with type 2, and a missing doctor or level blocks
										// it. Otherwise AppointDetailActivity opens directly, once
										// the doctor has loaded.
										if(isShowAppointXY()){
											if(doctorBean==null||doctorBean.getLevel()==null){
												ToastUtil.showToast("暂未开通预约功能");
											}else{
									        startActivity(new Intent(context,ProtocolActivity.class)
									        .putExtra("usertype", str)
									        .putExtra("level", doctorBean.getLevel())
									        .putExtra("DoctorBean", doctorBean)
									        .putExtra("flag", "DoctorDetailsActivity")
									        .putExtra("type", 2));}
									        }else if(doctorBean==null){
											ToastUtil.showToast("暂未开通预约功能");
										}else{
							        startActivity(new Intent(context,AppointDetailActivity.class)
								        .putExtra("usertype", str)
								        .putExtra("level", doctorBean.getLevel())
								        .putExtra("DoctorBean", doctorBean)
								        .putExtra("flag", "DoctorDetailsActivity"));}
									        
									}else{
										// Reached when the parsed user has no tempList.
										ToastUtil.showToast("暂未开通预约功能");
									}																
								}
								}else{
									ToastUtil.showToast(response.getString("errormsg"));}
		
		
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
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
 * 头部分享点击事件
 *
 * @param view
 */
public void onClickShare(View view) {
	// The SDK is initialised before OnekeyShare is built and shown.
	ShareSDK.initSDK(this);
	OnekeyShare oks = new OnekeyShare();
	oks.disableSSOWhenAuthorize();

	// Falls back to the app name as the title when no realname extra was passed.
	if(TextUtils.isEmpty(realName)){
		oks.setTitle("康扶录APP");
	}else {
		oks.setTitle(realName);
	}
	oks.setImageUrl("http://static.example/image/logo.png");
	// The link and text point to the doctor's html page only after the detail has loaded. Before
	// that, the share carries just the title and logo image.
	if(doctorBean!=null) {//文本的分享路径
		oks.setUrl(doctorBean.getHtml());
		oks.setTitleUrl(doctorBean.getHtml());
		oks.setText(doctorBean.getHtml());
	}
	// 启动分享GUI
	oks.show(this);
}
/**
 * Closes the screen and returns to whatever activity launched it.
 */
public void onClickBack(View view){
	finish();
}
}
