/*
 * Shows the "recommend with gift" page for the current user. It builds an address from Constant.IP
 * and the user number, renders that address as a QR code, and loads the same address into the
 * WebView. Tapping the QR image opens a dialog showing the same bitmap, and the share button opens
 * a one-key share panel.
 */
package com.mitaro.kangfulu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.ImageUtil;
import com.mitaro.kangfulu.views.DialogShowImage;

/**
 * 推荐有礼
 */
public class RecommendActivity extends BaseActivity {

	private WebView webview;
	private ImageView iv_show;
	
	private DialogShowImage dialogShowImage;

	private String url = "http://assets.example/html/recommend.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend);

		webview = (WebView) findViewById(R.id.webview);
		iv_show = (ImageView) findViewById(R.id.iv_show);
		
		// For example, user number 42 gives Constant.IP + "api/v1/user/share?isuserid=42"; the QR
		// image and the page both use this address.
		String url = Constant.IP+"api/v1/user/share?isuserid="+getUserNo();
		
		Bitmap bitmap  = ImageUtil.createQRImage(url);
		iv_show.setImageBitmap(bitmap);
		webview.loadUrl(url);
		
		// The dialog is built once with the same bitmap and reused on every tap.
		dialogShowImage = new DialogShowImage(context, bitmap);
		iv_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowImage.show();
			}
		});
	}

	// 分享
	public void onClickShare(View view) {
		// The share text and links come from shareUrl, not from the address built in onCreate, and
		// the title is fixed.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("康扶录APP");
		oks.setText(shareUrl);
		oks.setImageUrl("http://assets.example/image/logo.png");
		oks.setUrl(shareUrl);
		oks.setTitleUrl(shareUrl);
		// 启动分享GUI
		oks.show(this);
	}
}
