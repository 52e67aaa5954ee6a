/*
 * Lists the signed-in user's appointment orders. onCreate binds an empty orderList to an
 * AppointSumAdapter, then getData fetches the orders over HTTP and appends them to that same list
 * before notifying the adapter. A tap opens AppointOrderDetailActivity with the tapped order's
 * orderCode and closes this screen. The progress dialog, context and getUserNo come from
 * BaseActivity.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.AppointSumAdapter;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约订单
 */
public class AppointSumActivity extends BaseActivity {

	private ListView listview;
	/**
	 * Shared with appointSumAdapter by reference. getData fills it and the item listener reads
	 * from it, so a ListView position is also an index here.
	 */
	private List<AppointOrderBean> orderList;
	private AppointSumAdapter appointSumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appoint_sum);
		listview = (ListView) findViewById(R.id.listview);
		orderList = new ArrayList<AppointOrderBean>();
		appointSumAdapter = new AppointSumAdapter(orderList, context);
		listview.setAdapter(appointSumAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen starts a fresh list when it closes.
				startActivity(new Intent(context, AppointOrderDetailActivity.class)
						.putExtra("orderCode", orderList.get(position).getOrderCode()));
				finish();
			}
		});
		getData();
	}

	/**
	 * Only a true status adds rows. Rows are appended without clearing, so each call adds to what
	 * is already shown; here it runs once, from onCreate.
	 */
	private void getData() {
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/prepareUser/find?userid=" + getUserNo(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pDialog.dismiss();
				try {
					if (response.getBoolean("status")) {
						orderList.addAll(JSON.parseArray(response.getString("result"), AppointOrderBean.class));
						appointSumAdapter.notifyDataSetChanged();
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
				// A null errorResponse means no JSON body came back, and that case is treated as a
				// network failure. A failure that carries a JSON body only closes the dialog.
				if (errorResponse == null) {
					ToastUtil.showToast("联网失败，请检查网络");
				}
			}
		});
	}
}
