/*
 * Shows a paged, searchable list of articles under an advert carousel header, and opens a detail
 * screen for the tapped article. Views are built in onCreateView. onActivityCreated then creates
 * the list and adapter, requests the first page and the adverts, and wires the listeners. page and
 * keyword are shared by two list request paths. getArticleData serves first load, refresh,
 * load-more and the row after the last item, and steps page back whenever a request yields no
 * rows. postContent serves the search dialog: it always asks for page 1 and replaces the list.
 * Neither path shows a progress dialog.
 */
package com.mitaro.kangfulu.fragment.specialty;

import android.annotation.SuppressLint;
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
import com.mitaro.kangfulu.activity.CopticDetailsActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.specialty.SpeLoginActivity;
import com.mitaro.kangfulu.adapter.CopticAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.SpecialArticleBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.CommonUtil;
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
public class SpecialtyArticlesFragment extends Fragment implements XListView.IXListViewListener {

	private TextView entrance_tv;
	private CopticAdapter copticAdapter;
	private XListView listview;
	/**
	 * Starts null and is created in initData. The adapter holds this same instance, which is then
	 * cleared and appended in place.
	 */
	private List<SpecialArticleBean> articlelist = null;

	private CarouselHeadView carouselview;

	private ImageView recommend;

	private EditText search_et;

	private RelativeLayout back_rl;

	private int page = 1;

	/**
	 * Null until a search or a refresh sets it; a refresh sets it to an empty string.
	 */
	private String keyword = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_articles, container, false);
		View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
		initView(view, headView);
		return view;
	}

	private void initView(View view, View headView) {
		recommend = (ImageView) view.findViewById(R.id.recommend);
		listview = (XListView) view.findViewById(R.id.specialtyatricleslistview);
		carouselview = (CarouselHeadView) headView.findViewById(R.id.carouselview);
		entrance_tv = (TextView) view.findViewById(R.id.entrance_tv);
		back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);
		listview.addHeaderView(headView, null, false);
		search_et = (EditText) view.findViewById(R.id.search_et);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	private void initData() {
		articlelist = new ArrayList<SpecialArticleBean>();
		copticAdapter = new CopticAdapter(articlelist, getActivity());
		listview.setPullLoadEnable(true);
		listview.setAdapter(copticAdapter);
		getArticleData();

		// Advert type 2 feeds this carousel; a false status or a parse error leaves it unchanged.
		HttpUtil.get(Constant.IP + "api/v1/advert/get?type=2", new JsonHttpResponseHandler() {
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
	 * Requests one page of articles, adding keyword URL-encoded only when CommonUtil.isEmpty says
	 * it is not empty. Example: page 3 with keyword "x" requests "...article/get?page=3&keyword=x".
	 */
	private void getArticleData() {
		String url = Constant.IP + "api/v1/article/get?page=" + page;
		if (!CommonUtil.isEmpty(keyword)) {
			// The URL is rebuilt whole here, which gives the plain URL plus an encoded keyword
			// parameter.
			url = Constant.IP + "api/v1/article/get?page=" + page + "&keyword=" + Uri.encode(keyword);
		}

		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The indicators are stopped first so they close even when parsing throws.
					onLoad();
					Log.i("xxxx", response.toString());
					if (response.getBoolean("status")) {
						List<SpecialArticleBean> listTemp = JSON.parseArray(response.getString("result"),
								SpecialArticleBean.class);
						if (listTemp != null && listTemp.size() > 0) {
							// Page 1 replaces the rows and later pages append, so a third page of
							// 10 grows 20 rows to 30.
							if (page == 1) {
								articlelist.clear();
							}
							articlelist.addAll(listTemp);
							copticAdapter.setList(articlelist);
							copticAdapter.notifyDataSetChanged();
						} else {
							// An empty page undoes the advance: if page 3 comes back empty, page
							// returns to 2 and the next load-more asks for 3 again.
							page--;
						}
					} else {
						// A false status is handled the same way, so page stays advanced only when
						// rows arrived.
						page--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failed request also stops the indicators and undoes the page advance.
				onLoad();
				page--;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This overload handles a body that is not JSON, with the same handling.
				super.onFailure(statusCode, headers, responseString, throwable);
				onLoad();
				page--;
			}
		});

	}

	private void initEvent() {

		recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing userNo preference shows the login dialog; otherwise the
				// recommend screen opens.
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

		// Pull-to-refresh calls onRefresh and pull-up calls onLoadMore.
		listview.setXListViewListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rows 0 and 1 are headers; the row after the last item loads the next page
				if (position == 0 || position == 1) {

				} else if (position == copticAdapter.getCount() + 2) {
					// With 10 articles, positions 2 to 11 open articlelist indexes 0 to 9, and
					// position 12 lands here and requests the next page.
					page++;
					getArticleData();
				} else {
					// The detail screen receives the article id plus a type extra of 1.
					startActivity(new Intent(getActivity(), CopticDetailsActivity.class)
							.putExtra("id", articlelist.get(position - 2).getId()).putExtra("type", 1));
				}
			}

		});

		search_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogSearch dialog = new DialogSearch(getActivity());
				dialog.setTitleStr("专业文章");
				dialog.setHintStr("请输入");
				dialog.show();
				dialog.setCallBack(new CommentCallBack() {

					@Override
					public void getContent(String content) {
						// The new keyword stays set for later load-more requests and clicks on the
						// row after the last item, until a refresh replaces it.
						keyword = content;
						postContent();
					}
				});
			}

		});

	}

	/**
	 * Runs a search from page 1 without going through getArticleData. It clears the rows and
	 * notifies before requesting, so old results vanish at once, and then appends whatever page 1
	 * returns with no page check, since the list is already empty. It never calls onLoad or
	 * changes page on any outcome, so a following load-more asks for page 2 with the same keyword.
	 * On a false status the server's errormsg is shown as a toast; an empty result leaves the list
	 * empty.
	 */
	private void postContent() {
		page = 1;
		String url = Constant.IP + "api/v1/article/get?page=" + page;
		if (!CommonUtil.isEmpty(keyword)) {
			url = Constant.IP + "api/v1/article/get?page=" + page + "&keyword=" + Uri.encode(keyword);
		}
		articlelist.clear();
		copticAdapter.notifyDataSetChanged();
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("xxxx", response.toString());
					if (response.getBoolean("status")) {
						List<SpecialArticleBean> listTemp = JSON.parseArray(response.getString("result"),
								SpecialArticleBean.class);
						if (listTemp != null && listTemp.size() > 0) {
							articlelist.addAll(listTemp);
							copticAdapter.setList(articlelist);
							copticAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(response.getString("errormsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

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
		// Any search keyword is replaced with an empty string, and the reloaded page 1 replaces
		// all rows.
		keyword = "";
		getArticleData();
	}

	@Override
	public void onLoadMore() {
		Log.v("load", "loadMore");
		// page is advanced before the request, and getArticleData steps it back when no rows
		// arrive or the request fails.
		page++;
		getArticleData();
	}
}
