/*
 * Hosts six tab fragments declared in the layout and switches between them with radio buttons,
 * hiding all six and showing one per transaction. On creation it finds the fragments and buttons,
 * shows the coptic tab and opens the My tab when the intent's type is 1. It also installs a push
 * handler on the application object and, when Constant.MyAutoUpdate is set, fetches update info.
 * Update JSON reaches the main thread through handler, where UpdateInfoService decides whether to
 * show a forced upgrade dialog. The My tab needs a saved userNo, otherwise LoginActivity opens.
 */
package com.mitaro.kangfulu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.fragment.CopticFragment;
import com.mitaro.kangfulu.fragment.DoctorFragment;
import com.mitaro.kangfulu.fragment.HospitalFragment;
import com.mitaro.kangfulu.fragment.InteractionFragment;
import com.mitaro.kangfulu.fragment.MarketFragment;
import com.mitaro.kangfulu.fragment.MyFragment;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.update.UpdateInfo;
import com.mitaro.update.UpdateInfoService;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener {

	public static String TAG = "MainActivity";

	private FragmentManager mfragmentManager;
	private FragmentTransaction mfragmentTransaction;
	public CopticFragment copticFragment;
	public HospitalFragment hospitalFragment;
	public DoctorFragment doctorFragment;
	public InteractionFragment interactionFragment;
	public MarketFragment marketFragment;
	public MyFragment myFragment;
	private RadioButton main_radio_hospital, main_radio_doctor,
			main_radio_interaction, main_radio_market, main_radio_my;
	public RadioButton main_radio_coptic;

	private Context context;
	/**
	 * Static reference to the most recently created instance, used by handler to build dialogs and
	 * UpdateInfoService.
	 */
	public static MainActivity activity;
	/**
	 * Kept so onDestroy clears the application's handler only if this instance still owns it.
	 */
	private Handler pushHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		activity = this;
		context = this;
		initView();
		initData();
		getJPData();
		// The update check runs only when the Constant.MyAutoUpdate flag is on.
		if (Constant.MyAutoUpdate) {
			checkUpdateMyServer();
		}

	}

	/*
	 * 检查服务器更新信息
	 */
	public void checkUpdateMyServer() {

		// Only a reply with status true is forwarded to handler; any other reply and every failure
		// are ignored without a message.
		HttpUtil.get(Constant.IP + "api/apk/v1/get",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								if (response.getBoolean("status")) {
									// handleMessage never reads what, so it treats every message's
									// obj as update JSON.
									Message message = new Message();
									message.what = 0;
									message.obj = response
											.getJSONObject("result");
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread where dialogs can be built.
	 */
	private Handler handler = new Handler() {
		// 接受Message
		public void handleMessage(android.os.Message msg) {
			// 更新UI
			try {
				final UpdateInfoService infoService = new UpdateInfoService(
						activity);

				Log.i("xx", msg.obj.toString());
				final UpdateInfo info = JSON.parseObject(msg.obj.toString(),
						UpdateInfo.class);
				infoService.setData(info);

				// The dialog appears only when infoService reports that an update is needed;
				// otherwise the message is dropped.
				if (infoService.isNeedUpdate()) {
					AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							activity);
					builder.setTitle("请升级APP至" + info.getVersionName());
					builder.setMessage(info.getUpdateInfo());
					// Not cancellable, so the user must pick one of the two buttons.
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Downloads only when external storage is mounted; otherwise
									// pressing confirm just closes the dialog.
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										// 如果有SD卡
										ProgressDialog progressDialog = new ProgressDialog(
												activity);
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog
												.setCanceledOnTouchOutside(false);
										progressDialog.setCancelable(false);
										progressDialog.setTitle("下载中...");
										progressDialog.setMessage("请稍等...");
										progressDialog.setProgress(0);
										// 设置ProgressDialog属性

										progressDialog.show();

										// The progress dialog and this same handler are passed on
										// so downLoadFile can report through them.
										infoService.downLoadFile(info.getUrl(),
												progressDialog, handler);

									}
								}
							});
					// Cancel only closes the dialog; nothing is recorded, so the prompt returns on
					// the next launch.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.create().show();
				}

			} catch (Exception e) {
				// Any parse or dialog error is printed and swallowed, so a bad update reply never
				// crashes the screen.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 处理数据
	 */
	private void initData() {

		// 处理通知1是跳转到我的
		int mtype = getIntent().getIntExtra("type", 0);

		// Type 1 goes to the My tab, which opens LoginActivity instead when no userNo is saved.
		if (mtype == 1) {
			swithToMy();
		}

	}

	// 处理推送消息
	private void getJPData() {

		// The handler is kept both in the application object and in pushHandler. obj must be a
		// JSON string with int "id" and "type". If "id" is missing, getInt throws and nothing
		// refreshes. Type 0 reloads the interaction tab.
		MyApplication.applicaiton.handler = pushHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					String message = (String) msg.obj;
					Log.v("mse", "get==" + message);
					JSONObject jobj = new JSONObject(message);
					Log.v("json", "" + message);
					jobj.getInt("id");
					int mtype = jobj.getInt("type");

					if (mtype == 0) {

						if (interactionFragment != null) {
							interactionFragment.getLastData();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 初始化fragment
		mfragmentManager = getSupportFragmentManager();
		// All six fragments come from the layout; switchFragment hides each one, so it needs every
		// lookup to succeed.
		copticFragment = (CopticFragment) mfragmentManager
				.findFragmentById(R.id.main_coptic_fragment);
		hospitalFragment = (HospitalFragment) mfragmentManager
				.findFragmentById(R.id.main_hospital_fragment);
		doctorFragment = (DoctorFragment) mfragmentManager
				.findFragmentById(R.id.main_doctor_fragment);
		interactionFragment = (InteractionFragment) mfragmentManager
				.findFragmentById(R.id.main_interaction_fragment);
		marketFragment = (MarketFragment) mfragmentManager
				.findFragmentById(R.id.main_market_fragment);
		myFragment = (MyFragment) mfragmentManager
				.findFragmentById(R.id.main_my_fragment);

		// 初始化radioButton
		main_radio_coptic = (RadioButton) findViewById(R.id.main_radio_coptic);
		main_radio_hospital = (RadioButton) findViewById(R.id.main_radio_hospital);
		main_radio_doctor = (RadioButton) findViewById(R.id.main_radio_doctor);
		main_radio_interaction = (RadioButton) findViewById(R.id.main_radio_interaction);
		main_radio_market = (RadioButton) findViewById(R.id.main_radio_market);
		main_radio_my = (RadioButton) findViewById(R.id.main_radio_my);
		// Listeners are attached before the default tab is shown; the coptic tab is then shown
		// without checking any button.
		main_radio_coptic.setOnCheckedChangeListener(this);
		main_radio_hospital.setOnCheckedChangeListener(this);
		main_radio_doctor.setOnCheckedChangeListener(this);
		main_radio_interaction.setOnCheckedChangeListener(this);
		main_radio_market.setOnCheckedChangeListener(this);
		main_radio_my.setOnCheckedChangeListener(this);
		// 设置默认的标签页
		switchFragment(copticFragment);
	}

	/**
	 * 切换不同的的 Fragment
	 */
	public void switchFragment(Fragment mfragment) {
		// 初始化
		mfragmentTransaction = mfragmentManager.beginTransaction();

		// Every tab is hidden first, so exactly one is visible after the commit whatever was shown
		// before.
		mfragmentTransaction.hide(copticFragment);
		mfragmentTransaction.hide(hospitalFragment);
		mfragmentTransaction.hide(doctorFragment);
		mfragmentTransaction.hide(interactionFragment);
		mfragmentTransaction.hide(marketFragment);
		mfragmentTransaction.hide(myFragment);

		mfragmentTransaction.show(mfragment);

		// Allows the switch even after the activity's state was saved, e.g. when a tab change
		// happens late in the lifecycle; that state change may then be lost on restore.
		mfragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 切换不同的RadioButton
	 */
	public void switchRadioButton(RadioButton mradioButton) {
		// The six buttons are kept exclusive by hand: all are cleared, then the chosen one is set.
		// Any unchecked notifications are ignored by onCheckedChanged's isChecked test.
		main_radio_coptic.setChecked(false);
		main_radio_hospital.setChecked(false);
		main_radio_doctor.setChecked(false);
		main_radio_interaction.setChecked(false);
		main_radio_market.setChecked(false);
		main_radio_my.setChecked(false);
		mradioButton.setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 按下的如果是BACK，同时没有重复
		// The first, non-repeated back press sends the user to the home screen and returns true,
		// so this activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		// Same home-screen jump as onKeyDown, so back never closes the tabs screen.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only a button becoming checked triggers a switch.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_radio_coptic:
				switchRadioButton(main_radio_coptic);
				switchFragment(copticFragment);
				hideDoctorPop();
				copticFragment.onRefresh();
				break;
			case R.id.main_radio_hospital:
				switchRadioButton(main_radio_hospital);
				switchFragment(hospitalFragment);
				hideDoctorPop();
				hospitalFragment.onRefresh();
				break;
			// Unlike every other tab, switching to the doctor tab leaves its pop-up alone.
			case R.id.main_radio_doctor:
				switchRadioButton(main_radio_doctor);
				switchFragment(doctorFragment);
				doctorFragment.onRefresh();
				break;
			case R.id.main_radio_interaction:
				switchRadioButton(main_radio_interaction);
				switchFragment(interactionFragment);
				hideDoctorPop();
				interactionFragment.getLastData();
				break;
			case R.id.main_radio_market:
				switchRadioButton(main_radio_market);
				switchFragment(marketFragment);
				hideDoctorPop();
				break;
			// The My tab sets its own buttons in swithToMy because it may redirect to login
			// instead.
			case R.id.main_radio_my:
				hideDoctorPop();
				swithToMy();
				break;
			default:
				break;
			}
		}

	}

	// 隐藏医生popwindow
	public void hideDoctorPop() {
		// Does nothing if the doctor fragment or its pop-up was never created.
		if (doctorFragment != null && doctorFragment.doctorPop != null) {
			if (doctorFragment.doctorPop.isShow()) {
				doctorFragment.doctorPop.disMiss();
			}
		}
	}

	/**
	 * 切换到我的
	 */
	public void swithToMy() {
		// 未登录时跳转到登录页面
		if (TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "userNo",
				""))) {
			// Unchecks My again so the previous tab's button and fragment stay as they were while
			// login runs.
			startActivity(new Intent(context, LoginActivity.class));
			main_radio_my.setChecked(false);
		} else {
			switchRadioButton(main_radio_my);
			switchFragment(myFragment);
			// Reloads the My tab's data each time it is shown.
			myFragment.initData();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, e.g. after returning from LoginActivity, so the My tab reflects
		// the latest login.
		if (myFragment != null) {
			myFragment.initData();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs after the base teardown; it clears only the application handler this instance
		// installed.
		super.onDestroy();
		// pushes no longer reach this screen's fragments once it is gone
		if (MyApplication.applicaiton.handler == pushHandler) {
			MyApplication.applicaiton.handler = null;
		}
	}

}
