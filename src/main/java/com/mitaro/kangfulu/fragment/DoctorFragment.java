/*
 * Shows a paged list of doctors in an XListView under an advert carousel and a level selector,
 * with search, pull-to-refresh and load-more. initView binds the views and builds the
 * ProgressDialog and the DialogSearch once. initData sets up the adapter and starts requests for
 * the level list, page 1 of doctors and the adverts, and initEvent wires the listeners.
 * getDoctorData builds each list request from page, keyword and the chosen level. The refresh,
 * load-more, level and search paths set page, keyword, doctorId and doctorLevelName before calling
 * it or postContent, and all of them share doctorlist.
 */
package com.mitaro.kangfulu.fragment;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.DoctorDetailsActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.SpecialtyActivity;
import com.mitaro.kangfulu.adapter.DoctorAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.callback.DoctorTypeCallback;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.CarouselHeadView;
import com.mitaro.kangfulu.views.DialogLogin;
import com.mitaro.kangfulu.views.DialogSearch;
import com.mitaro.kangfulu.views.DoctorTypePop;
import com.mitaro.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * 首页轮播
	 */
	private CarouselHeadView carouselview;
	/**
	 * 推荐
	 */
	private ImageView recommend;

	private TextView tv_category;
	private EditText search_et;
	private DoctorAdapter doctorAdapter;
	/**
	 * Backing list for DoctorAdapter; positions in the list view map to it with an offset of 2.
	 */
	private List<DoctorBean> doctorlist;

	/**
	 * 1-based page of the last request; raised before load-more and lowered when a page comes back
	 * empty, with status false or not at all.
	 */
	private int page = 1;
	/**
	 * Keyword of the last request, sent again with the next pages.
	 */
	private String keyword = "";
	private XListView listview;
	private ProgressDialog pDialog;
	private TextView entrance_tv;
	/**
	 * Level name sent as levelName in every list request while doctorId is nonzero.
	 */
	protected String doctorLevelName;
	/**
	 * Id of the chosen level. A value of 0, which is the default and the id of the prepended "全部"
	 * entry, means no level filter.
	 */
	private int doctorId;
	/**
	 * Built once in initView and reused for every search tap.
	 */
	protected DialogSearch dialog;
	/**
	 * 医生级别Pop
	 */
	public DoctorTypePop doctorPop;

	public boolean isCateSelect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor, container, false);
		View headView = View.inflate(getActivity(),
				R.layout.adapter_head_doctor, null);
		initView(view, headView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();

	}

	private void initView(View view, View headView) {
		recommend = (ImageView) view.findViewById(R.id.recommend);
		listview = (XListView) view.findViewById(R.id.doctorlistview);
		entrance_tv = (TextView) view.findViewById(R.id.entrance_tv);
		tv_category = (TextView) headView.findViewById(R.id.tv_category);
		carouselview = (CarouselHeadView) headView
				.findViewById(R.id.carouselview);
		listview.addHeaderView(headView, null, false);
		search_et = (EditText) view.findViewById(R.id.search_et);
		// A single progress dialog is shared by all doctor requests; it is shown before each one
		// and dismissed in each success and failure callback.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage("正在请求数据，请稍后");
		dialog = new DialogSearch(getActivity());
	}

	public void initData() {
		doctorlist = new ArrayList<DoctorBean>();
		doctorAdapter = new DoctorAdapter(doctorlist, getActivity());
		listview.setPullLoadEnable(true);
		listview.setAdapter(doctorAdapter);
		// The level list, doctors page 1 and the adverts are requested at the same time, and their
		// responses can arrive in any order.
		getDoctorTypeData();
		getDoctorData("");
		HttpUtil.get(Constant.IP + "api/v1/advert/get?type=1",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("Doctor", response.toString());
							if (response.getBoolean("status")) {
								List<AdvertBean> advertlist = JSON.parseArray(
										response.getString("result"),
										AdvertBean.class);
								carouselview.getData(advertlist);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getDoctorTypeData() {
		HttpUtil.get(Constant.IP + "api/v1/level/get",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A null body, a false status or an empty list leaves the category
						// selector without a click handler.
						if (response != null) {
							try {
								if (response.getBoolean("status")) {
									List<DoctorTypeBean> listDoctorType = JSON.parseArray(
											response.getString("result"),
											DoctorTypeBean.class);
									if (listDoctorType != null && listDoctorType.size() != 0) {
										setDoctorTypeData(listDoctorType);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	protected void setDoctorTypeData(List<DoctorTypeBean> listDoctorType) {
		if (listDoctorType != null) {
			// Copies the levels with an id-0 entry in front, so the pop lists an unfiltered choice
			// first; the copy is final because the click listener captures it.
			final List<DoctorTypeBean> listDoctorTypeAdd = new ArrayList<DoctorTypeBean>();
			listDoctorTypeAdd.add(0, new DoctorTypeBean(0, "全部"));
			listDoctorTypeAdd.addAll(listDoctorType);
			// Each call replaces the listener, so the latest level list is used.
			tv_category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDoctorPop(listDoctorTypeAdd);
				}
			});
		}
	}

	/***
	 * 获取医生数据
	 */
	public void getDoctorData(String content) {
		// levelName is added only for a chosen level: doctorId 3 named X gives "&levelName=X",
		// while doctorId 0 sends no level.
		String doctorUrl = "&levelName=" + doctorLevelName;
		if (doctorId == 0) {
			doctorUrl = "";
		}
		// Because content is stored here, a refresh or a level change (both pass "") also clears
		// the search, while load-more passes keyword to keep it.
		keyword = content;
		pDialog.show();
		Log.v("url_doctor", Constant.IP + "api/v1/userDetail/getList?page="
				+ page + doctorUrl + "&keyword=" + content);
		HttpUtil.get(Constant.IP + "api/v1/userDetail/getList?page=" + page
				+ doctorUrl + "&keyword=" + Uri.encode(content),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The indicators and the dialog end before parsing, so they stop even
							// if the body lacks status or result.
							onLoad();
							pDialog.dismiss();
							Log.v("big", response.toString());
							if (response.getBoolean("status")) {
								List<DoctorBean> listTemp = JSON.parseArray(
										response.getString("result"),
										DoctorBean.class);
								if (listTemp != null && listTemp.size() > 0) {
									// Only page 1 replaces the list; later pages are appended to
									// it.
									if (page == 1) {
										doctorlist.clear();
									}
									doctorlist.addAll(listTemp);
									doctorAdapter.setList(doctorlist);
									doctorAdapter.notifyDataSetChanged();
								} else if (page == 1) {
									// An empty first page empties the list.
									doctorlist.clear();
									doctorAdapter.notifyDataSetChanged();
								} else {
									// Example: load-more moves page from 1 to 2; an empty second
									// page sets it back to 1, so the next load-more asks for 2
									// again.
									page--;
								}
							} else {
								page--;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Both failure overloads, for JSON and plain-text error bodies, dismiss the
					// dialog, stop the indicators and undo the page step.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pDialog.dismiss();
						onLoad();
						page--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						pDialog.dismiss();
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

		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as header rows and ignored, so doctor n sits at n
				// + 2. Position count + 2, one past the last doctor, loads the next page with the
				// current keyword.
				if (position != 0 && position != 1) {
					if (position == doctorAdapter.getCount() + 2) {
						page++;
						getDoctorData(keyword);

					} else {
						startActivity(new Intent(getActivity(),
								DoctorDetailsActivity.class).putExtra(
								"realname",
								doctorlist.get(position - 2).getRealname())
								.putExtra("userid",
										doctorlist.get(position - 2).getUserid()));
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
				// Because the dialog is reused, the title and hint are set before show and the
				// callback after it, on every tap.
				dialog.setTitleStr("医生");
				dialog.setHintStr("请输入");
				dialog.show();
				dialog.setCallBack(new CommentCallBack() {

					@Override
					public void getContent(String content) {
						postContent(content);
					}
				});
			}
		});
	}

	/**
	 * Starts a new search at page 1 that keeps the current level filter. The list is emptied and
	 * redrawn at once, and keyword is kept for later load-more pages. Results are appended and
	 * passed to setList; a false status shows the server's errormsg, and page is left as it is on
	 * empty or failed results.
	 */
	private void postContent(String content) {
		page = 1;
		keyword = content;
		String doctorUrl = "&levelName=" + doctorLevelName;
		if (doctorId == 0) {
			doctorUrl = "";
		}
		pDialog.show();
		doctorlist.clear();
		doctorAdapter.notifyDataSetChanged();
		HttpUtil.get(Constant.IP + "api/v1/userDetail/getList?page=" + page
				+ doctorUrl + "&keyword=" + Uri.encode(content),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							if (response.getBoolean("status")) {
								List<DoctorBean> listTemp = JSON.parseArray(
										response.getString("result"),
										DoctorBean.class);
								if (listTemp != null && listTemp.size() > 0) {
									doctorlist.addAll(listTemp);
									doctorAdapter.setList(doctorlist);
								}
							} else {
								ToastUtil.showToast(response
										.getString("errormsg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						pDialog.dismiss();
					}
				});
		
	}

	protected void showDoctorPop(List<DoctorTypeBean> listDoctor) {
		// A new pop is built only when none exists or the current one is not showing; otherwise
		// the shown one is reused with its own list.
		if (doctorPop == null || !doctorPop.isShow()) {
			doctorPop = new DoctorTypePop(getActivity(), listDoctor, tv_category);
		}
		// The callback is set on every call. A choice stores the level, goes back to page 1,
		// empties the list and reloads with an empty keyword, which also drops any search.
		doctorPop.setCallback(new DoctorTypeCallback() {
			@Override
			public void getDoctorType(DoctorTypeBean type) {
				tv_category.setText(type.getLevelName());
				doctorId = type.getId();
				doctorLevelName = type.getLevelName();
				page = 1;
				doctorlist.clear();
				doctorAdapter.notifyDataSetChanged();
				getDoctorData("");
			}
		});
	}

	/**
	 * Ends the pull-to-refresh and load-more animations; only getDoctorData's callbacks call it.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Goes back to page 1 with no keyword but keeps the chosen level; the old doctors stay
		// until the new page arrives.
		page = 1;
		getDoctorData("");
	}

	@Override
	public void onLoadMore() {
		// Raised before the request and lowered by the callbacks when nothing comes back; passing
		// the stored keyword keeps a search filtered.
		page++;
		getDoctorData(keyword);
	}
}
