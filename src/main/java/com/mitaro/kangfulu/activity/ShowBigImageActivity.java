/*
 * Displays the image whose address arrives in the url extra, loaded by ImageLoader with the shared
 * list options, and closes itself when the image is tapped.
 */
package com.mitaro.kangfulu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Options;

/**
 * 查看大图，点击关闭
 */
public class ShowBigImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_image, Options.getListOptions());
		iv_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
