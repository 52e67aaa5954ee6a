/*
 * Shows a paged, searchable list of equipment entries under an advert carousel header, and opens a
 * detail screen for the tapped entry. onCreateView builds the views. onActivityCreated then
 * creates the shared list and adapter, starts the first page request and an advert request, and
 * wires the listeners. page and keyWord are shared state: refresh resets both, load-more and the
 * row after the last item advance page, and search sets keyWord and restarts at page 1.
 * getShowEquipment reads both to build each request, and a failed request rolls page back by one.
 */
package com.mitaro.kangfulu.fragment.specialty;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.specialty.SpeCompanyDetailActivity;
import com.mitaro.kangfulu.activity.specialty.SpeLoginActivity;
import com.mitaro.kangfulu.adapter.SquipmentAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.SquipmentBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.CarouselHeadView;
import com.mitaro.kangfulu.views.DialogLogin;
import com.mitaro.kangfulu.views.DialogSearch;
import com.mitaro.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ShowSquipmentFragment extends Fragment implements XListView.IXListViewListener {

	private TextView entrance_tv;
	private CarouselHeadView carouselview;

	private XListView listview;
	private SquipmentAdapter squipmentAdapter;
	private List<SquipmentBean> squipmentlist;

	private ImageView recommend;

	private RelativeLayout back_rl;

	private ProgressDialog pDialog;

	private EditText search_et;

	private int page = 1;

	private String keyWord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment layout and the carousel header are inflated separately; the header gets no
		// parent until initView adds it to the list.
		View view = inflater.inflate(R.layout.fragment_show, container, false);
		View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
		initView(view, headView);
		return view;
	}

	private void initView(View view, View headView) {
		recommend = (ImageView) view.findViewById(R.id.recommend);
		listview = (XListView) view.findViewById(R.id.showlistview);
		carouselview = (CarouselHeadView) headView.findViewById(R.id.carouselview);
		entrance_tv = (TextView) view.findViewById(R.id.entrance_tv);
		back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);
		search_et = (EditText) view.findViewById(R.id.search_et);
		listview.addHeaderView(headView, null, false);

		// One dialog is reused for every list request: getShowEquipment shows it, each response
		// path dismisses it, and touches outside do not close it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage("正在请求数据，请稍后");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	private void initData() {

		// The adapter receives this same list instance, which is later cleared and appended in
		// place rather than replaced.
		squipmentlist = new ArrayList<SquipmentBean>();
		squipmentAdapter = new SquipmentAdapter(squipmentlist, getActivity());

		listview.setPullLoadEnable(true);
		listview.setAdapter(squipmentAdapter);
		// The list request and the advert request below run independently, so either may finish
		// first.
		getShowEquipment();

		// Advert type 3 feeds the carousel; a false status or a parse error leaves the carousel
		// untouched.
		HttpUtil.get(Constant.IP + "api/v1/advert/get?type=3", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("coptic", response.toString());
					if (response.getBoolean("status")) {
						List<AdvertBean> advertlist = JSON.parseArray(response.getString("result"), AdvertBean.class);
						carouselview.getData(advertlist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Requests one page, adding keyWord URL-encoded only when it is non-empty. Example: page 2 with
	 * keyword "x&y" requests "...equipment/getList?page=2&keyword=x%26y".
	 */
	private void getShowEquipment() {
		String url = Constant.IP + "api/v1/equipment/getList?page=" + page;
		if (!TextUtils.isEmpty(keyWord)) {
			url += "&keyword=" + Uri.encode(keyWord);
		}
		Log.v("url", url);
		pDialog.show();
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The pull indicators are stopped before parsing so they close even if parsing
					// throws.
					onLoad();
					pDialog.dismiss();
					Log.i("response", response.toString());
					if (response.getBoolean("status")) {
						List<SquipmentBean> listTemp = JSON.parseArray(response.getString("result"),
								SquipmentBean.class);
						if (listTemp != null && listTemp.size() > 0) {
							// Page 1 replaces the current rows, as after a refresh or a new
							// search; later pages are appended, so a third page of 10 grows a
							// 20-row list to 30.
							if (page == 1) {
								squipmentlist.clear();
							}
							squipmentlist.addAll(listTemp);
							squipmentAdapter.setList(squipmentlist);
							squipmentAdapter.notifyDataSetChanged();
						} else {
							// An empty page leaves the rows unchanged and only shows a toast.
							ToastUtil.showToast("没有更多数据了");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure the dialog and pull indicators are cleared too, and page is rolled
				// back so the next load asks for the failed page again.
				pDialog.dismiss();
				onLoad();
				page--;
			}

			// This overload handles a response body that is not JSON, and takes the same rollback
			// path.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pDialog.dismiss();
				onLoad();
				page--;
			}
		});
	}

	private void initEvent() {

		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored userNo decides the route: if it is empty or missing, the login dialog
				// is shown instead of the recommend screen.
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))) {
					DialogLogin dialog = new DialogLogin(getActivity());
					dialog.show();
				} else {
					startActivity(new Intent(getActivity(), RecommendActivity.class));
				}
			}
		});

		entrance_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(getActivity(), SpeLoginActivity.class));
			}
		});

		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Routes pull-to-refresh to onRefresh and pull-up to onLoadMore.
		listview.setXListViewListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rows 0 and 1 are headers; the row after the last item loads the next page
				if (position == 0 || position == 1) {

				} else if (position == squipmentAdapter.getCount() + 2) {
					page++;
					getShowEquipment();
				} else {
					// Positions are offset by the two header rows, so position 2 opens
					// squipmentlist index 0. With 10 items, positions 2 to 11 open items and
					// position 12 loads the next page.
					startActivity(new Intent(getActivity(), SpeCompanyDetailActivity.class)
							.putExtra("id", squipmentlist.get(position - 2).getId()));
				}
			}

		});

		search_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogSearch dialog = new DialogSearch(getActivity());
				dialog.setTitleStr("设备秀场");
				dialog.setHintStr("请输入");
				dialog.show();
				dialog.setCallBack(new CommentCallBack() {

					@Override
					public void getContent(String content) {
						// Clearing the rows and notifying before the request empties the list at
						// once, so old results are not shown while the search runs.
						keyWord = content;
						page = 1;
						squipmentlist.clear();
						squipmentAdapter.notifyDataSetChanged();
						getShowEquipment();
					}
				});
			}

		});

	}

	/**
	 * Both indicators are stopped whichever one started the request, and the last-refresh label is
	 * set to a fixed text.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		// getShowEquipment drops an empty keyword, so pull-to-refresh also clears any search
		// filter.
		keyWord = "";
		getShowEquipment();
	}

	@Override
	public void onLoadMore() {
		Log.v("load", "loadMore");
		// page is advanced before the request, and a failure handler steps it back.
		page++;
		getShowEquipment();
	}

}
