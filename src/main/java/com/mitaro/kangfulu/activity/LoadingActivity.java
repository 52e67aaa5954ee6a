/*
 * Start screen with two choices: the experience button opens MainActivity and closes this screen,
 * while the login button opens LoginActivity.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mitaro.kangfulu.R;

/**
 * 启动页：先体验进入首页，或去登录
 */
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_activity);
		findViewById(R.id.experience_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		});
		findViewById(R.id.login_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so it stays beneath the login screen and Back
				// returns to it.
				startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}
}
