/*
 * Shows a paged, searchable list of science articles in an XListView, with an advert carousel as a
 * header and pull-to-refresh and load-more. onCreateView binds the views, then onActivityCreated
 * builds the adapter, requests page 1 and the adverts, and wires the listeners, so initView has to
 * run before initData and initEvent. getData requests the current page and keyword and appends the
 * result. onRefresh, onLoadMore and the row after the last item only change page and keyword
 * before calling it, and the search dialog goes through postContent instead. page, keyword and
 * articlelist are shared by all of these request callbacks.
 */
package com.mitaro.kangfulu.fragment;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.CopticDetailsActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.SpecialtyActivity;
import com.mitaro.kangfulu.adapter.CopticAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.SpecialArticleBean;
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

public class CopticFragment extends Fragment implements XListView.IXListViewListener {

	private CarouselHeadView carouselview;
	private ImageView recommend;
	/**
	 * Backing list for CopticAdapter. It is cleared only by a page-1 result with items or by a new
	 * search, and each non-empty page is appended to it.
	 */
	private List<SpecialArticleBean> articlelist;
	private XListView copticlistview;
	private CopticAdapter copticAdapter;
	private TextView entrance_tv;
	private EditText search_et;

	/**
	 * 1-based page of the last request. It is raised before a load-more request and lowered again
	 * when that page comes back empty, with status false or not at all, so the next load-more asks
	 * for the same page.
	 */
	private int page = 1;

	/**
	 * Keyword of the last search, sent with every page until a refresh clears it.
	 */
	private String keyword = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coptic, container, false);
		View headView = View.inflate(getActivity(),
				R.layout.adapter_coptic_head, null);
		initView(view, headView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();

	}

	public void initData() {
		articlelist = new ArrayList<SpecialArticleBean>();
		copticAdapter = new CopticAdapter(articlelist, getActivity());
		// Turns on load-more so that XListView can call onLoadMore.
		copticlistview.setPullLoadEnable(true);
		copticlistview.setAdapter(copticAdapter);
		// Articles and adverts are requested at the same time, and their responses fill separate
		// views in whichever order they arrive.
		getData();
		getAd();

	}

	private void getAd() {
		HttpUtil.get(Constant.IP + "api/v1/advert/get?type=1",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("coptic", response.toString());
							// A false status, or an exception from a missing key, leaves the
							// carousel unchanged; the error is only printed.
							if (response.getBoolean("status")) {
								List<AdvertBean> advertlist = JSON.parseArray(
										response.getString("result"),
										AdvertBean.class);
								if (advertlist != null) {
									carouselview.getData(advertlist);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}

	/***
	 * 获取科普文章数据
	 */
	public void getData() {
		Log.v("coptic_page", page + "page");
		// Uri.encode percent-encodes the keyword so that spaces and non-ASCII text stay inside the
		// query.
		HttpUtil.get(Constant.IP + "api/v1/science/get?page=" + page
				+ "&keyword=" + Uri.encode(keyword),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The refresh and load-more indicators are stopped first, so they end
							// even when the parsing below throws.
							onLoad();
							if (response.getBoolean("status")) {
								List<SpecialArticleBean> listTemp = JSON
										.parseArray(
												response.getString("result"),
												SpecialArticleBean.class);
								if (listTemp != null && listTemp.size() > 0) {
									// Only a page-1 result replaces the list, so after a refresh
									// the old items stay visible until new ones arrive; pages 2, 3
									// and later are appended.
									if (page == 1) {
										articlelist.clear();
									}
									articlelist.addAll(listTemp);
									copticAdapter.setList(articlelist);
									copticAdapter.notifyDataSetChanged();
								} else {
									// Example: at page 2 a load-more sets page to 3; an empty
									// third page sets it back to 2, so the next load-more asks for
									// 3 again.
									page--;
								}
							} else {
								page--;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Both failure overloads, for a JSON or a plain-text error body, stop the
					// indicators and undo the page step in the same way.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						onLoad();
						page--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						onLoad();
						page--;
					}
				});
	}

	private void initEvent() {
		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty stored userNo counts as logged out, so the login dialog is shown
				// instead of opening RecommendActivity.
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(
						getActivity(), "userNo", ""))) {
					DialogLogin dialog = new DialogLogin(getActivity());
					dialog.show();
				} else {
					startActivity(new Intent(getActivity(),
							RecommendActivity.class));
				}
			}
		});
		copticlistview.setXListViewListener(this);
		copticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as header rows and ignored, so adapter item n sits
				// at position n + 2.
				if (position != 0 && position != 1) {
					// The position one past the last item, count + 2, loads the next page just as
					// onLoadMore does; with 10 items that is position 12.
					if (position == copticAdapter.getCount() + 2) {
						page++;
						getData();

					} else {
						startActivity(new Intent(getActivity(),
								CopticDetailsActivity.class).putExtra("id",
								articlelist.get(position - 2).getId())
								.putExtra("isCommon", true));
					}
				}
			}
		});

		entrance_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), SpecialtyActivity.class));
			}
		});

		search_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogSearch dialog = new DialogSearch(getActivity());
				dialog.setTitleStr("科普");
				dialog.setHintStr("请输入");
				dialog.show();
				// Each tap builds a new dialog, and the text entered in it goes to postContent.
				dialog.setCallBack(new CommentCallBack() {
					
					@Override
					public void getContent(String content) {
						postContent(content);
					}
				});
				
			}
		});
	}

	protected void getLastData() {
		// Back to the unfiltered first page; getData clears the old items only once that page
		// returns data.
		page = 1;
		keyword = "";
		getData();
	}

	/**
	 * Starts a new search at page 1. The list is emptied and redrawn at once, and keyword is kept
	 * so that later load-more pages stay filtered. If status is false, the server's errormsg is
	 * shown, and page is left as it is when the result is empty or fails.
	 */
	private void postContent(String content) {
		page = 1;
		keyword = content;
		articlelist.clear();
		copticAdapter.notifyDataSetChanged();
		HttpUtil.get(Constant.IP + "api/v1/science/get?page=" + page
				+ "&keyword=" + Uri.encode(content),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("CopticFragment_search", response.toString());
							if (response.getBoolean("status")) {
								List<SpecialArticleBean> listTemp = JSON
										.parseArray(
												response.getString("result"),
												SpecialArticleBean.class);
								if (listTemp != null && listTemp.size() > 0) {
									articlelist.addAll(listTemp);
									copticAdapter.setList(articlelist);
									copticAdapter.notifyDataSetChanged();
								}
							} else {
								ToastUtil.showToast(response
										.getString("errormsg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
		
	}

	private void initView(View view, View headView) {
		carouselview = (CarouselHeadView) headView
				.findViewById(R.id.carouselview);
		recommend = (ImageView) view.findViewById(R.id.recommend);
		copticlistview = (XListView) view.findViewById(R.id.copticlistview);
		entrance_tv = (TextView) view.findViewById(R.id.entrance_tv);
		search_et = (EditText) view.findViewById(R.id.search_et);
		// The header is added with isSelectable false, so the carousel row cannot be clicked, but
		// it still counts in the item positions.
		copticlistview.addHeaderView(headView, null, false);
	}

	/**
	 * Called from getData's success and failure callbacks to end whichever refresh or load-more
	 * animation started the request.
	 */
	private void onLoad() {
		copticlistview.stopRefresh();
		copticlistview.stopLoadMore();
		copticlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		getLastData();
	}

	@Override
	public void onLoadMore() {
		Log.v("load", "loadMore");
		// Raised before the request; getData's callbacks lower it again if nothing comes back.
		page++;
		getData();
	}
}
