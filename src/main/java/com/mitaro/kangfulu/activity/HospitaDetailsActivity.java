/*
 * Shows one hospital's detail page. A profile is fetched with the "userid" intent extra and fills
 * the header, logo, counters and an embedded web page, and that profile's comments fill a list
 * below. Loading is chained: setData runs only after the profile query succeeds, and it then
 * requests comments keyed by the loaded bean's own userid. The loaded hospitalBean is the shared
 * state that later actions read, so until it arrives praise and comment posting send nothing, the
 * logo does not zoom, and sharing fills only its image and title link. Appointment, praise and
 * comment clicks first check the stored login, and posting a comment clears and refetches the list
 * so the count and the rows stay in step.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mitaro.kangfulu.bean.HospitalBean;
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
 * 康复等级医院详情
 * 
 */
public class HospitaDetailsActivity extends BaseActivity {

	/**
	 * setData writes the first three header views; tv_appoint_online only starts the appointment
	 * checks.
	 */
	private TextView tv_hosipital_name, tv_department, tv_address,
			tv_appoint_online;
	private ImageView iv_logo;
	private WebView webview;
	private ListView listview;
	/**
	 * Two of these labels double as buttons: tv_praise posts a like, while tv_comments and
	 * tv_comment2 both open the comment dialog.
	 */
	private TextView tv_praise, tv_read_times, tv_comments, tv_comment2;
	private String tag = "HospitaDetailsActivity";
	/**
	 * Profile id from the launching intent. It keys both the detail query and the appointment
	 * check, while comments use hospitalBean's own userid.
	 */
	private String userid;
	/**
	 * Null until the detail query returns a non-empty result; the praise, comment, logo and share
	 * paths check for null before reading it.
	 */
	private HospitalBean hospitalBean;
	/**
	 * This is the same list instance the adapter holds. getComment only appends to it, so it must
	 * be cleared before any refetch or the rows repeat.
	 */
	private List<CommentBean> listCommentBean;
	private CommentAdapter commentAdapter;
	private DialogComment dialogComment;
	private DialogReprofile dialogReporfile;

	/**
	 * initView must run first because initData attaches the adapter to listview and setData writes
	 * into those views; initEvent comes last so its handlers use the dialogs that initData built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hospitadetails_activity);
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		dialogComment = new DialogComment(context);
		dialogReporfile = new DialogReprofile(context);
		userid = getIntent().getStringExtra("userid");
		listCommentBean = new ArrayList<CommentBean>();
		commentAdapter = new CommentAdapter(context, listCommentBean);
		listview.setAdapter(commentAdapter);
		// The progress dialog is dismissed on success before parsing and in both failure
		// callbacks, so it closes whatever the outcome.
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/userDetail/query?userid=" + userid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							// A false status leaves the page unfilled. Only the first element of
							// the result array is used, so a two-element array still shows just
							// entry 0.
							if (response.getBoolean("status")) {
								Log.v(tag, response.toString());
								List<HospitalBean> listHosipital = JSON
										.parseArray(response.getString("result"),
												HospitalBean.class);
								if (listHosipital != null
										&& listHosipital.size() > 0) {
									hospitalBean = listHosipital.get(0);
									setData(hospitalBean);
								}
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

	/**
	 * Fills each header view from the bean, loads its html field as a URL in the WebView, then
	 * starts the comment fetch. Counters show the server values with the label around them, so a
	 * readNumber of 12 shows as the read label, then 12, then the unit.
	 */
	protected void setData(HospitalBean hospitalBean) {
		tv_hosipital_name.setText(hospitalBean.getHospitalName());
		tv_department.setText(hospitalBean.getDepartment());
		tv_address.setText(hospitalBean.getAddress());
		tv_read_times.setText("阅读   " + hospitalBean.getReadNumber() + "次");
		tv_comments.setText("点评   " + hospitalBean.getCommentNumber() + "次");
		tv_praise.setText("点赞   " + hospitalBean.getPraiseNumber() + "次");
		ImageLoader.getInstance().displayImage(hospitalBean.getHospitalLogo(),
				iv_logo, Options.getListOptions());
		webview.loadUrl(hospitalBean.getHtml());
		getComment(hospitalBean.getUserid());
	}

	/**
	 * Shows no progress dialog and has no failure handler, so a failed or empty fetch leaves the
	 * list as it was. It appends rather than replaces, which is why callers clear listCommentBean
	 * first, as postComment does.
	 */
	private void getComment(String userid) {
		HttpUtil.get(Constant.IP + "api/v1/userComment/get?userid=" + userid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getBoolean("status")) {
								List<CommentBean> listTemp = JSON.parseArray(
										response.getString("result"),
										CommentBean.class);
								if (listTemp != null && listTemp.size() > 0) {
									listCommentBean.addAll(listTemp);
									// setList hands the adapter the same list it already holds,
									// and the notify then redraws the rows.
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

	private void initView() {
		tv_hosipital_name = (TextView) findViewById(R.id.tv_hosipital_name);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_appoint_online = (TextView) findViewById(R.id.tv_appoint_online);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		webview = (WebView) findViewById(R.id.webview);
		listview = (ListView) findViewById(R.id.listview);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_read_times = (TextView) findViewById(R.id.tv_read_times);
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		tv_comment2 = (TextView) findViewById(R.id.tv_comment2);
	}

	private void initEvent() {
		tv_appoint_online.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: logged in (getUserNo), then real name, then user
				// status, then the server check. Comment and praise read the "userNo" preference
				// instead.
				if (TextUtils.isEmpty(getUserNo())) {
					gotoLogin();
				} else {
					if (!isTrueName()) {
						dialogReporfile.show();
					} else {
						if (isUserStatusCanAppoint()) {
							isCanAppoint();// 判断是否可以预约
						} else {
							ToastUtil.showToast("此功能暂时只向普通用户开放");
						}
					}

				}
			}
		});
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postPraise();
			}
		});
		tv_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComment();
			}
		});
		tv_comment2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComment();
			}
		});
		// The enlarged view opens only once the bean is loaded and has a non-empty logo URL, which
		// is passed as the "url" extra.
		iv_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != hospitalBean) {
					if (!TextUtils.isEmpty(hospitalBean.getHospitalLogo())) {
						startActivity(new Intent(context,
								ShowBigImageActivity.class).putExtra("url",
								hospitalBean.getHospitalLogo()));
					}
				}
			}
		});
	}

	/**
	 * Reads the login from the "userNo" preference, then requires a real-name profile before the
	 * comment dialog opens. The dialog's callback passes the entered text straight to postComment.
	 */
	protected void showComment() {
		String isUserid = PreferenceUtils.getPrefString(context,
				"userNo", "");

		if (TextUtils.isEmpty(isUserid)) {
			gotoLogin();
		} else {
			if (!isTrueName()) {
				dialogReporfile.show();
			} else {
				dialogComment.show();
				dialogComment.setCallBack(new CommentCallBack() {
					@Override
					public void getContent(String content) {
						postComment(content);
					}
				});
			}
		}
	}

	/**
	 * Posts with type 1, the hospital's userid as the target and the stored userNo as the author.
	 * If the bean has not loaded, nothing is sent and no dialog appears.
	 */
	protected void postComment(String content) {
		String isUserid = PreferenceUtils.getPrefString(context,
				"userNo", "");
		RequestParams params = new RequestParams();
		if (null != hospitalBean) {
			Log.v("hospitalBean", "hospitalBean");
			params.put("userid", hospitalBean.getUserid());
			params.put("type", 1);
			params.put("isuserid", isUserid);
			params.put("content", content);
			pDialog.show();
			HttpUtil.post(Constant.IP + "api/v1/userComment/save", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								if (response.getBoolean("status")) {
									ToastUtil.showToast("评论成功");
									// On success the input is cleared and the list is emptied and
									// redrawn before getComment refills it, so the new comment
									// appears without the old rows doubling.
									dialogComment.clear();
									listCommentBean.clear();
									commentAdapter.notifyDataSetChanged();
									// Each accepted comment raises the loaded count by one, so 5
									// shows as 6, then 7.
									hospitalBean.setCommentNumber(hospitalBean
											.getCommentNumber() + 1);
									tv_comments.setText("点评   "
											+ hospitalBean.getCommentNumber()
											+ "次");
									getComment(hospitalBean.getUserid());
								} else {
									// A false status shows the server's errormsg, and the typed
									// comment stays in the dialog.
									ToastUtil.showToast(response
											.getString("errormsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Each form of failure, whatever its body, dismisses the dialog.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							pDialog.dismiss();
							if (errorResponse != null) {
								Log.v("faile", errorResponse.toString());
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
	 * Sends the hospital's userid and the stored userNo to the detail edit endpoint. A user who is
	 * not logged in goes to login, and an unloaded bean means nothing is sent.
	 */
	protected void postPraise() {
		String isUserid = PreferenceUtils.getPrefString(context,
				"userNo", "");
		if (TextUtils.isEmpty(isUserid)) {
			gotoLogin();
		} else {
			RequestParams params = new RequestParams();
			if (null != hospitalBean) {
				params.put("userid", hospitalBean.getUserid());
				params.put("isuserid", isUserid);
				pDialog.show();
				HttpUtil.post(Constant.IP + "api/v1/userDetail/edit", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									pDialog.dismiss();
									if (response.getBoolean("status")) {
										ToastUtil.showToast("点赞成功");
										// The label shows the loaded praise count plus one, so 3
										// becomes 4.
										tv_praise.setText("点赞   "
												+ (hospitalBean
														.getPraiseNumber() + 1)
												+ "次");
									} else {
										ToastUtil.showToast(response
												.getString("errormsg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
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
	}

	/**
	 * Runs after the click handler's checks. It rechecks the stored userNo, then asks the judge
	 * endpoint, using the intent's userid, whether appointments are open.
	 */
	protected void isCanAppoint() {
		String isUserid = PreferenceUtils.getPrefString(context,
				"userNo", "");
		if (TextUtils.isEmpty(isUserid)) {
			gotoLogin();
		} else {
			pDialog.show();
			HttpUtil.get(Constant.IP
					+ "api/v1/user/getJudge?userid=" + userid,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								pDialog.dismiss();
								if (response.getBoolean("status")) {
									UserBean userBean = JSON.parseObject(
											response.getString("result"),
											UserBean.class);
									if (null != userBean) {
										// A null user or a null tempList means appointments are
										// not open. An empty tempList still continues, with an
										// empty user type.
										if (userBean.getTempList() != null) {
											// Entries are joined with no separator, so ["1","2"]
											// gives "12", which is passed on as "usertype".
											String userType = "";
											for (int i = 0; i < userBean
													.getTempList().size(); i++) {
												userType += userBean
														.getTempList().get(i);
											}
											// When isShowAppointXY holds, the protocol page opens
											// first with type 2; otherwise the flow goes straight
											// to the appointment form. Both receive the bean and
											// this activity's name as "flag".
											if (isShowAppointXY()) {
												startActivity(new Intent(
														context,
														ProtocolActivity.class)
														.putExtra("usertype",
																userType)
														.putExtra(
																"HospitalBean",
																hospitalBean)
														.putExtra(
																"flag",
																"HospitaDetailsActivity")
														.putExtra("type", 2));
											} else {
												startActivity(new Intent(
														context,
														AppointDetailActivity.class)
														.putExtra("usertype",
																userType)
														.putExtra(
																"HospitalBean",
																hospitalBean)
														.putExtra(
																"flag",
																"HospitaDetailsActivity"));
											}
										} else {
											ToastUtil.showToast("暂未开通预约功能");
										}
									} else {
										ToastUtil.showToast("暂未开通预约功能");
									}
								} else {
									ToastUtil.showToast(response
											.getString("errormsg"));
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
	 * Initialises the share SDK and builds a one-click share. Title, link and text come from the
	 * bean only when it is loaded, while the fixed image and the title link from the inherited
	 * shareUrl are always set.
	 */
	public void onClickShare(View view) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setImageUrl("http://cdn.example/image/logo.png");
		if (null != hospitalBean) {
			oks.setTitle(hospitalBean.getHospitalName());
			oks.setUrl(hospitalBean.getHtml());
			oks.setUrl(hospitalBean.getHtml());
			oks.setText(hospitalBean.getHtml());
		}
		oks.setTitleUrl(shareUrl);
		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * Closes the page without returning a result to the caller.
	 */
	public void onClickBack(View view){
		finish();
	}

}
