/*
 * Shows an equipment company's detail page, with an advert carousel, an embedded HTML page, like
 * and read counts, contact details and a product list. initData starts two independent GET
 * requests: adverts of type 1 go to the carousel, and the company details are parsed into
 * companyBean and bound by setData. The like action, the product click and sharing all read
 * companyBean, so they have no company data until the detail request succeeds. Liking requires a
 * stored user number; without one, the user is sent to login.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ProductHtmlActivity;
import com.mitaro.kangfulu.adapter.CompanyProductAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.EquipmentBean;
import com.mitaro.kangfulu.bean.ProductBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.CarouselHeadView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeCompanyDetailActivity extends BaseActivity{
	
	private TextView tv_title,tv_read_times, tv_praise_times,tv_contact,tv_contact_phone,tv_company_address;
	private ListView listview;
	private WebView webview; 
	/**
	 * Null until getData succeeds; postPraise and onClickShare check it, and the product click
	 * uses it together with the adapter.
	 */
	protected EquipmentBean companyBean;
	/**
	 * Created only when the company has a product list; stays null otherwise.
	 */
	private CompanyProductAdapter adapter = null;
	private CarouselHeadView carouselview;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_company_detail);
		// Views are bound before the requests start, because both response handlers write to them.
		initView();
		initData();
		initEvent();
	};
	
	private void initEvent() {
		tv_praise_times.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postPraise();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The URL is read from the adapter and the title from companyBean at the same
				// position. The two line up because the adapter is built from the company's
				// product list in setData.
				startActivity(new Intent(context, ProductHtmlActivity.class)
				.putExtra("url", adapter.getList().get(position).getHtml())
				.putExtra("title", companyBean.getProduct().get(position).getProductName()));
			}
		});
		
	}
	
	private void postPraise() {
		// The stored user number serves both as the login check and as the isuserid sent with the
		// like.
		String isUserid = PreferenceUtils.getPrefString(context, "userNo", "");
		if(TextUtils.isEmpty(isUserid)){
			gotoLogin();
		}else{
			RequestParams params = new RequestParams();
			// If the details have not loaded yet, a logged-in tap does nothing.
			if(companyBean != null){
				params.put("id", companyBean.getId());
				params.put("isuserid", isUserid);
				pDialog.show();
				HttpUtil.post(Constant.IP+"api/v1/equipment/edit", params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							if(response.getBoolean("status")){
								ToastUtil.showToast("点赞成功");
								// The shown count is the loaded like number plus one, for example
								// 7 becomes 8. companyBean is not updated, so a later successful
								// like shows the same 8.
								tv_praise_times.setText("点赞   " +(companyBean.getPraseNumber()+1) + "次");
							}else{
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
					}
				});
			}
		}
	}
	
	private void initData() {
		// The two requests run independently, so either may finish first.
		getAD();
		getData();
	}
	
	private void getData() {
		int id = getIntent().getIntExtra("id", 0);
		// No progress dialog and no failure handler here; on error the page keeps its empty
		// layout.
		HttpUtil.get(Constant.IP +"api/v1/equipment/"+id+"/getDetails", new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A false status or an unparsable result leaves companyBean null, so actions
					// that depend on it stay inactive.
					if(response.getBoolean("status")){
						companyBean = JSON.parseObject(response.getString("result"), EquipmentBean.class);
						if(companyBean != null){
							setData(companyBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void setData(EquipmentBean companyBean) {
		tv_title.setText(companyBean.getEquipmentName() + "");

		// The HTML field is treated as a URL and loaded into the WebView only when present.
		if(companyBean.getHtml() != null ){
			webview.loadUrl(companyBean.getHtml());
		}
		
		tv_praise_times.setText("点赞   " + companyBean.getPraseNumber() + "次"); 
		tv_read_times.setText("阅读   " + companyBean.getReadNumber() + "次");
		tv_contact.setText("联系人：" + companyBean.getRegister() + "");
		tv_contact_phone.setText("电话：" + companyBean.getPhone() + "");
		tv_company_address.setText(companyBean.getEquipmentAddress() + "");
		
		if(companyBean.getProduct() != null){
			Log.v("companyBean", companyBean.getProduct().size()+"");
			adapter = new CompanyProductAdapter(context, companyBean.getProduct());
			listview.setAdapter(adapter);
		}else{
			// A missing product list leaves the ListView without an adapter and only shows a
			// toast.
			ToastUtil.showToast("暂无产品");
		}
	}

	private void getAD() {
		HttpUtil.get(Constant.IP+"api/v1/advert/get?type=1", new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("Doctor", response.toString());
					if(response.getBoolean("status")){
						// Any parse or carousel error is caught below and printed, so the carousel
						// simply stays empty.
						List<AdvertBean> advertlist = JSON.parseArray(response.getString("result"), AdvertBean.class);
						carouselview.getData(advertlist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		carouselview = (CarouselHeadView) findViewById(R.id.carouselview);
		webview =(WebView) findViewById(R.id.webview);
		listview = (ListView) findViewById(R.id.listview);
		tv_company_address = (TextView) findViewById(R.id.tv_company_address);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
		tv_read_times = (TextView) findViewById(R.id.tv_read_times);
		tv_praise_times = (TextView) findViewById(R.id.tv_praise_times);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}
	
	public void onClickShare(View view) {
		// The share SDK is initialised on every tap, just before building the share dialog.
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setImageUrl("http://images.example/image/logo.png");
		
		// Before the details load, the share carries only the fixed logo image. Once loaded, the
		// company's HTML URL is used as the link, the title link and the text.
		if(companyBean != null){
			oks.setTitle(companyBean.getEquipmentName());
			oks.setUrl(companyBean.getHtml());
			oks.setTitleUrl(companyBean.getHtml());
			oks.setText(companyBean.getHtml());
		}
		// 启动分享GUI
		oks.show(this);
	}
	

}
