/*
 * Lists the user's coupons as raw fastjson objects, drawn by an inline BaseAdapter and loaded once
 * by getData. When the type extra is anything other than myFragment, including absent, a tap sets
 * result code 1 with the coupon's id and price and closes the screen. Otherwise the rows are not
 * clickable.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券。Opened from the My tab (extra type "myFragment") it only lists them; opened for a
 * result, a tap returns the coupon's `id` and `price`.
 */
public class MyCounpounsActivity extends BaseActivity {

	private ListView listview;
	/**
	 * Each coupon stays a fastjson JSONObject and is read by key in getView and the click
	 * listener. The keys used are couponName, price, endTime and id.
	 */
	private List<com.alibaba.fastjson.JSONObject> coupounList = new ArrayList<>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_coupouns);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new BaseAdapter() {
			public int getCount() {
				return coupounList.size();
			}

			public Object getItem(int position) {
				return coupounList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.adapter_coupoun_item, parent, false);
				}
				// getDouble gives a boxed Double, so a price of 5 shows as 抵5.0元 and a missing
				// price shows as 抵null元.
				com.alibaba.fastjson.JSONObject c = coupounList.get(position);
				((TextView) convertView.findViewById(R.id.name)).setText(c.getString("couponName"));
				((TextView) convertView.findViewById(R.id.price)).setText("抵" + c.getDouble("price") + "元");
				((TextView) convertView.findViewById(R.id.time)).setText("有效期至 " + c.getString("endTime"));
				return convertView;
			}
		};
		listview.setAdapter(adapter);
		// The constant is on the left, so a missing type extra gives false instead of a
		// NullPointerException, and the list becomes selectable.
		if (!"myFragment".equals(getIntent().getStringExtra("type"))) {
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					com.alibaba.fastjson.JSONObject c = coupounList.get(position);
					// getIntValue and getDoubleValue give 0 and 0.0 for missing keys, so a coupon
					// without an id or price still returns a result. The result code is 1, not
					// RESULT_OK (-1), so a caller has to test for 1.
					setResult(1, new Intent().putExtra("id", c.getIntValue("id")).putExtra("price", c.getDoubleValue("price")));
					finish();
				}
			});
		}
		getData();
	}

	private void getData() {
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/userCoupon/get?userid=" + getUserNo(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pDialog.dismiss();
				try {
					if (response.getBoolean("status")) {
						// Rows are appended, not replaced; the list starts empty because getData
						// runs only from onCreate.
						coupounList.addAll(JSON.parseArray(response.getString("result"), com.alibaba.fastjson.JSONObject.class));
						adapter.notifyDataSetChanged();
					} else {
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
				// Only a missing JSON error body counts as a network failure and gets the toast.
				if (errorResponse == null) {
					ToastUtil.showToast("联网失败，请检查网络");
				}
			}
		});
	}
}
