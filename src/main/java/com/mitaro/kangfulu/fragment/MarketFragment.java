/*
 * Shows the shop page: onCreateView inflates the layout, configures the WebView and starts loading
 * a page built from Constant.IP. That base must end in "/" for the path to join correctly.
 */
package com.mitaro.kangfulu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;

/**
 * 商城：网页由服务器提供，在 market_webview 内打开
 */
public class MarketFragment extends Fragment {

	private WebView market_webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market, container, false);
		market_webview = (WebView) view.findViewById(R.id.market_webview);
		market_webview.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links clicked in the page load inside this WebView instead of
		// being handed to another app.
		market_webview.setWebViewClient(new WebViewClient());
		market_webview.loadUrl(Constant.IP + "html/market.html");
		return view;
	}
}
