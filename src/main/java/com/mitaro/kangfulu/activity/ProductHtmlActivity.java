/*
 * Shows a product introduction page in a WebView and lets the user share it. The launching intent
 * supplies the page address under "url" and a title under "title". The address is loaded into the
 * page and is also reused as the share text and link. The title is only used when sharing, because
 * the on-screen heading is always the fixed text "产品介绍".
 */
package com.mitaro.kangfulu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mitaro.kangfulu.R;

/**
 * 产品的详情介绍
 */
public class ProductHtmlActivity extends BaseActivity {
	private WebView webview;
	private String html;
	private String title;
	private RelativeLayout main_layout_top;// 上择区域
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_activity);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {

	}

	private void initData() {
		// Despite its name, "html" holds a page address rather than markup; it is kept in a field
		// so onClickShare can reuse it.
		html = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		webview.loadUrl(html);
		tv_title.setText("产品介绍");
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		main_layout_top = (RelativeLayout) findViewById(R.id.main_layout_top);
	}

	/**
	 * Initialises the share SDK on every tap, then fills a one-key share panel with the title and
	 * address read in initData. If an extra was absent, its null value is passed on to the panel
	 * as it is.
	 */
	public void onClickShare(View view) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(html);
		oks.setImageUrl("http://assets.example/image/logo.png");
		oks.setUrl(html);
		oks.setTitleUrl(html);
		oks.show(this);
	}
}
