/*
 * Shows the signed-in user's appointment records in a paged list, with three counters taken from
 * Constant.bean and a link to a protocol page. Each onResume resets to page 1, empties the list
 * and fetches again. So the first load after onCreate and every return from a detail screen start
 * fresh. Further pages load when scrolling stops on the last row of a full page, and getData
 * appends each page's records to the list and notifies the adapter. Tapping a row opens the order
 * detail with that record's id and status.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.adapter.AppointedRecordAdapter;
import com.mitaro.kangfulu.bean.PrepareSBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已预约记录
 */
public class AppointedRecordActivity extends BaseActivity {

	private ListView listview;
	private TextView tv_appointed_num, tv_get_appoint_num, tv_finish_num;
	private TextView tv_xieyi;

	/**
	 * Backing list handed to the adapter; item clicks index into it directly, so it must stay in
	 * step with the rows the adapter shows.
	 */
	private List<PrepareSBean> prepareSList;

	private AppointedRecordAdapter appointedRecordAdapter;

	/**
	 * One-based page number sent to the server; the scroll check assumes 10 records per page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appointed_record);
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		tv_appointed_num = (TextView) findViewById(R.id.tv_appointed_num);
		tv_get_appoint_num = (TextView) findViewById(R.id.tv_get_appoint_num);
		tv_finish_num = (TextView) findViewById(R.id.tv_finish_num);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
	}

	private void initEvent() {

		// item点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps straight to prepareSList because no header rows are added to this
				// ListView.
				startActivity(new Intent(context,
						SpeAppointOrderDetailActivity.class).putExtra("id",
						prepareSList.get(position).getId()).putExtra(
						"OrderStatusV2",
						prepareSList.get(position).getOrderStatusV2()));
			}
		});

		// 预约服务协议书
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProtocolActivity.class)
						.putExtra("type", 7));
			}
		});

		// ListView滑动监听
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// With 10 rows a page, the last row of page n sits at position n*10-1, so on
					// page 1 a scroll that settles with position 9 visible asks for page 2. If
					// page 2 comes back empty, the list stays at 10 rows and the next threshold,
					// 19, is never reached, so paging stops there.
					if (listview.getLastVisiblePosition() == (page * 10 - 1)) {
						page = page + 1;
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void initData() {
		prepareSList = new ArrayList<PrepareSBean>();
		appointedRecordAdapter = new AppointedRecordAdapter(prepareSList,
				AppointedRecordActivity.this);
		listview.setAdapter(appointedRecordAdapter);

		// Counters are filled only when the user bean is loaded; otherwise the TextViews keep
		// their layout text.
		if (Constant.bean != null) {
			tv_appointed_num.setText(Constant.bean.getIsprepare() + "");
			tv_get_appoint_num.setText(Constant.bean.getOrdersRecord() + "");
			tv_finish_num.setText(Constant.bean.getFinshRecord() + "");
		}
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		// The dialog is dismissed on success and in both failure callbacks.
		pDialog.show();
		String api = "api/v1/prepare/find?userid=" + getUserNo() + "&page="
				+ page;
		HttpUtil.get(Constant.IP + api, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					pDialog.dismiss();
					Log.i("prepare_find_response", response.toString());
					// On a false status the server's errormsg is shown and the list is left as it
					// was.
					if (response != null && response.getBoolean("status")) {
						String resultString = response.getString("result");
						List<PrepareSBean> listTemp = JSON.parseArray(
								resultString, PrepareSBean.class);
						// An empty or missing result adds nothing, though the scroll listener has
						// already advanced page before this request.
						if (listTemp != null && listTemp.size() > 0) {
							prepareSList.addAll(listTemp);
							appointedRecordAdapter.setList(prepareSList);
							appointedRecordAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(response.getString("errormsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pDialog.dismiss();
				// A failure that carries a JSON body shows no toast; only one without a body
				// reports a network error.
				if (errorResponse == null) {
					ToastUtil.showToast("联网失败，请检查网络");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pDialog.dismiss();
				ToastUtil.showToast("联网失败，请检查网络");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order matters here: page returns to 1 and the list is cleared and redrawn before the
		// request, so the fresh first page is not appended to old rows.
		page = 1;
		prepareSList.clear();
		appointedRecordAdapter.notifyDataSetChanged();
		getData();
	}

}
