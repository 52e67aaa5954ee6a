/*
 * Hosts four specialty-service tabs as fragments declared in the layout, and switches between them
 * by hiding all of them and showing the chosen one. Four radio buttons drive the switching, and
 * all of them report to onCheckedChanged. onCreate looks up the fragments and radios and shows the
 * articles tab. It then installs a push-message handler on the application that refreshes the
 * interaction tab when a message of type 1 arrives. The interaction and video tabs need a stored
 * userNo and a suitable user status in Constant.bean. onDestroy detaches the handler and the
 * static instance only if they still belong to this activity.
 */
package com.mitaro.kangfulu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.fragment.specialty.ShowSquipmentFragment;
import com.mitaro.kangfulu.fragment.specialty.SpecialtyArticlesFragment;
import com.mitaro.kangfulu.fragment.specialty.SpecialtyInteractionFragment;
import com.mitaro.kangfulu.fragment.specialty.SpecialtyVideoFragment;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色服务
 */
public class SpecialtyActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Set once in initView and used by switchFragment, which replaces mfragmentTransaction with a
	 * new transaction on every switch.
	 */
	private FragmentManager mfragmentManager;
	private FragmentTransaction mfragmentTransaction;

	public static SpecialtyActivity activity;

	/**
	 * Resolved from the layout by id in initView; switchFragment passes every one of these to
	 * hide, so each must be present in the layout.
	 */
	public ShowSquipmentFragment showSquipmentFragment;
	public SpecialtyArticlesFragment specialtyArticlesFragment;
	public SpecialtyInteractionFragment specialtyInteractionFragment;
	public SpecialtyVideoFragment specialtyVideoFragment;

	private RadioButton main_radio_show, main_radio_interaction,
			main_radio_video_specialty;
	public RadioButton main_radio_articles;
	/**
	 * Remembered so onDestroy can tell whether the application handler is still the one this
	 * activity installed before clearing it.
	 */
	private Handler pushHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specialty_activity);
		// Static handle to the most recent instance; every onCreate overwrites it and onDestroy
		// clears it.
		activity = this;
		initView();
		// Runs after initView, so the handler it installs can already reach
		// specialtyInteractionFragment.
		addJPData();
	}

	/**
	 * 添加极光数据
	 */
	private void addJPData() {
		// Replaces the application-wide handler, so only the latest SpecialtyActivity receives
		// these messages; onDestroy lets it go.
		MyApplication.applicaiton.handler = pushHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {

					// msg.obj is read as a JSON text that must carry integer id and type fields.
					String message = (String) msg.obj;

					Log.v("mse", "get==" + message);

					JSONObject jobj = new JSONObject(message);

					Log.v("json", "" + message);

					// A message without an integer id throws JSONException here, so it is printed
					// and dropped before type is read.
					jobj.getInt("id");

					int type = jobj.getInt("type");

					// Only type 1 has an effect: the interaction tab reloads its newest data even
					// while hidden, and other types are parsed and ignored.
					if (type == 1) {
						if (specialtyInteractionFragment != null) {
							specialtyInteractionFragment.getLastData();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing only when the fields still point at this instance matters if a newer
		// SpecialtyActivity is created before this one is destroyed; it keeps that newer instance
		// from losing its handler or static reference.
		if (MyApplication.applicaiton.handler == pushHandler) {
			MyApplication.applicaiton.handler = null;
		}
		if (activity == this) {
			activity = null;
		}
	}

	private void initView() {
		mfragmentManager = getSupportFragmentManager();
		showSquipmentFragment = (ShowSquipmentFragment) mfragmentManager
				.findFragmentById(R.id.show_squipment_fragment);
		specialtyArticlesFragment = (SpecialtyArticlesFragment) mfragmentManager
				.findFragmentById(R.id.specialty_articles_fragment);
		specialtyInteractionFragment = (SpecialtyInteractionFragment) mfragmentManager
				.findFragmentById(R.id.sapecialty_interaction_fragment);
		specialtyVideoFragment = (SpecialtyVideoFragment) mfragmentManager
				.findFragmentById(R.id.sapecialty_video_fragment);

		main_radio_articles = (RadioButton) findViewById(R.id.main_radio_articles_specialty);
		main_radio_show = (RadioButton) findViewById(R.id.main_radio_show_specialty);
		main_radio_interaction = (RadioButton) findViewById(R.id.main_radio_interaction_specialty);
		main_radio_video_specialty = (RadioButton) findViewById(R.id.main_radio_video_specialty);

		main_radio_articles.setOnCheckedChangeListener(this);
		main_radio_show.setOnCheckedChangeListener(this);
		main_radio_interaction.setOnCheckedChangeListener(this);
		main_radio_video_specialty.setOnCheckedChangeListener(this);

		// Starts on the articles tab without changing any radio's checked state.
		switchFragment(specialtyArticlesFragment);
	}

	public void switchFragment(Fragment mfragment) {
		// Every tab is hidden and then the target is shown in one transaction, so only the chosen
		// fragment ends visible even if it was already shown; commit schedules the change rather
		// than applying it at once.
		mfragmentTransaction = mfragmentManager.beginTransaction();
		mfragmentTransaction.hide(showSquipmentFragment);
		mfragmentTransaction.hide(specialtyInteractionFragment);
		mfragmentTransaction.hide(specialtyArticlesFragment);
		mfragmentTransaction.hide(specialtyVideoFragment);
		mfragmentTransaction.show(mfragment);
		mfragmentTransaction.commit();
	}

	public void switchRadioButton(RadioButton radioButton) {
		// Unchecking fires onCheckedChanged with isChecked false, which that method ignores. The
		// final setChecked(true) fires nothing when the button is already checked, as when called
		// from its own listener, so these calls do not loop.
		main_radio_articles.setChecked(false);
		main_radio_show.setChecked(false);
		main_radio_interaction.setChecked(false);
		main_radio_video_specialty.setChecked(false);

		radioButton.setChecked(true);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events are handled; unchecks, including those made by switchRadioButton, fall
		// through.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_radio_articles_specialty:
				this.switchRadioButton(main_radio_articles);
				this.switchFragment(specialtyArticlesFragment);
				// Each tab is refreshed every time it is chosen, not only the first time.
				specialtyArticlesFragment.onRefresh();
				break;
			case R.id.main_radio_show_specialty:
				this.switchRadioButton(main_radio_show);
				this.switchFragment(showSquipmentFragment);
				showSquipmentFragment.onRefresh();
				break;
			case R.id.main_radio_interaction_specialty:

				// The tab opens only when a userNo is stored and Constant.bean is loaded with a
				// user status other than "0", "1", "2" or "5". Otherwise the radio is reverted and the
				// previous fragment stays visible.
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(this,
						"userNo", ""))) {
					ToastUtil.showToast(getResources().getString(
							R.string.tips_no_spe));
					main_radio_interaction.setChecked(false);
					return;
				}

				// 权限控制
				if (Constant.bean == null || Constant.bean.getUserStatus().equals("0")
						|| Constant.bean.getUserStatus().equals("1")
						|| Constant.bean.getUserStatus().equals("2")
						|| Constant.bean.getUserStatus().equals("5")) {
					ToastUtil.showToast(getResources().getString(
							R.string.tips_no_spe));
					main_radio_interaction.setChecked(false);
					return;
				}

				this.switchRadioButton(main_radio_interaction);

				this.switchFragment(specialtyInteractionFragment);
				
				// Loads the newest interaction data each time the tab opens, the same call the
				// push handler makes for type 1 messages.
				specialtyInteractionFragment.getLastData();

				break;
			case R.id.main_radio_video_specialty:

				// Same two checks as the interaction tab, written as an if-else chain instead of
				// early returns.
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(this,
						"userNo", ""))) {
					ToastUtil.showToast(getResources().getString(
							R.string.tips_no_spe));
					main_radio_video_specialty.setChecked(false);
				} else if (Constant.bean == null || Constant.bean.getUserStatus().equals("0")
						|| Constant.bean.getUserStatus().equals("1")
						|| Constant.bean.getUserStatus().equals("2")
						|| Constant.bean.getUserStatus().equals("5")) {
					ToastUtil.showToast(getResources().getString(
							R.string.tips_no_spe));
					main_radio_video_specialty.setChecked(false);
				} else {
					this.switchRadioButton(main_radio_video_specialty);
					this.switchFragment(specialtyVideoFragment);
				}

				// Sits after the if-else chain, so it runs on all three branches, including the
				// two that refuse access.
				specialtyVideoFragment.onRefresh();
				break;
			}
		}
	}

}
