/*
 * Shows the user's past messages and their replies. onCreate binds list to a HistoryMsgAdapter,
 * and initData loads the messages from the server into it. The list is cleared and refilled in
 * place, so the adapter keeps reading the same object.
 */
package com.mitaro.kangfulu.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.HistoryMsgAdapter;
import com.mitaro.kangfulu.bean.MessageBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史留言及回复
 */
public class HistoryMsgActivity extends BaseActivity {
	/**
	 * Created at field init and handed to the adapter once. It must stay the same instance, since
	 * only its contents are replaced.
	 */
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private HistoryMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_msg);
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new HistoryMsgAdapter(context, list);
		listview.setAdapter(adapter);
		initData();
	}

	private void initData() {
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/message/get?isuserid=" + getUserNo(), new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					pDialog.dismiss();
					if (response.getBoolean("status")) {
						List<MessageBean> listTemp = JSON.parseArray(response.getString("result"), MessageBean.class);
						// A null parse result leaves the current rows untouched instead of
						// emptying the screen.
						if (listTemp != null) {
							list.clear();
							list.addAll(listTemp);
							adapter.notifyDataSetChanged();
						}
					} else {
						// On a false status the server's errormsg is shown and the list is not
						// changed.
						ToastUtil.showToast(response.getString("errormsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failure only closes the dialog; no message is shown and the list keeps its
				// rows.
				pDialog.dismiss();
			}
		});
	}
}
