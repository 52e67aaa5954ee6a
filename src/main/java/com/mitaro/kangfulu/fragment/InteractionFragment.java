/*
 * Shows a paged feed of interaction posts (type 0) under an advert carousel, with pull-to-refresh
 * restarting from page 1 and load-more advancing `page`. `getData` is the single loader, and its
 * result depends on the shared `page` value set by the callers. Tapping the search box lets a
 * logged-in user write a post, which `postContent` sends to the server. `addJData` takes a JSON
 * string with `id` and `type`, fetches that one interaction and appends it to the end of the feed.
 */
package com.mitaro.kangfulu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.adapter.SpeInteractionAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.SpeInteractionBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.CarouselHeadView;
import com.mitaro.kangfulu.views.DialogComment;
import com.mitaro.kangfulu.views.DialogLogin;
import com.mitaro.kangfulu.views.DialogReprofile;
import com.mitaro.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionFragment extends Fragment{
	private ImageView recommend;
	private XListView listview;
	private EditText search_et;
	private CarouselHeadView carouselview;

	/**
	 * Shared with the adapter through `setList`, so every change here is what the list displays.
	 */
	private ArrayList<SpeInteractionBean> listInter;
	private SpeInteractionAdapter interAdapter;
	private int page=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_interaction, container, false);
		View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
		initView(view,headView);
		return view;
	}

	private void initView(View view,View headView) {
		recommend= (ImageView) view.findViewById(R.id.recommend);
		carouselview=(CarouselHeadView)headView.findViewById(R.id.carouselview);
		listview=(XListView)view.findViewById(R.id.listview);
		listview.addHeaderView(headView, null, false);
		search_et=(EditText)view.findViewById(R.id.search_et);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	private void initData() {
		listInter=new ArrayList<SpeInteractionBean>();
		interAdapter=new SpeInteractionAdapter(getActivity(), listInter);
		listview.setPullLoadEnable(true);
		listview.setAdapter(interAdapter);
		// The feed and the adverts are requested independently, and either callback may finish
		// first.
		getData();
		getAd();
	}
    private void getAd(){
    	HttpUtil.get(Constant.IP+"api/v1/advert/get?type=1", new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				Log.i("video", response.toString());
				if(response.getBoolean("status")){
					List<AdvertBean> advertlist=JSON.parseArray(response.getString("result"), AdvertBean.class);
					// A null parse result skips the carousel update, and a false `status` leaves
					// it untouched.
					if(advertlist!=null){
						carouselview.getData(advertlist);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
   		}
		});
    }

    public void getData(){
    	Log.v("page", ""+page);
		// The request always asks for type 0 and the current `page`; callers set `page` before
		// calling.
		HttpUtil.get(Constant.IP+"api/v1/interaction/get?page="+page+"&type=0", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					onLoad();
					if(response.getBoolean("status")){
						Log.v("interaction", response.toString());
						// On page 1 with a true status the list is emptied before parsing, so a
						// refresh that returns no rows shows an empty feed.
						if(page==1){
							listInter.clear();
							interAdapter.notifyDataSetChanged();
						}
						List<SpeInteractionBean> listTemp=JSON.parseArray(response.getString("result"), SpeInteractionBean.class);
						if (listTemp != null && listTemp.size() > 0) {
							if(page==1){
								listInter.clear();
								// The list was just cleared, so this is `setSelection(1)`, which
								// moves the view back to the top of the data.
								listview.setSelection(listInter.size()+1);
							}
							listInter.addAll(listTemp);
							interAdapter.setList(listInter);
							interAdapter.notifyDataSetChanged();
						}else{
							// An empty page or false status steps `page` back, so the next
							// load-more asks for the same page.
							page-=1;
						}
					}else{
						page-=1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onLoad();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onLoad();
			}
		});
    }

	private void initEvent() {
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh is routed through `getLastData`, which resets `page` to 1 before
				// loading.
				getLastData();
			}

			@Override
			public void onLoadMore() {
				// The page is raised first, and `getData` reads it when it builds the URL.
				page++;
				getData();
			}
		});

		recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))) {
					DialogLogin dialog=new DialogLogin(getActivity());
					dialog.show();
				} else {
					startActivity(new Intent(getActivity(), RecommendActivity.class));
				}
			}
		});


		search_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting requires a stored `userNo`; without one a login dialog appears instead.
				if (TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))) {
					DialogLogin dialog=new DialogLogin(getActivity());
					dialog.show();
				}else{
					// When `Constant.bean` is null the status check is skipped and the post dialog
					// opens.
					if(Constant.bean != null && Constant.bean.getUserStatus().equals("0")){
						DialogReprofile dialogReporfile = new DialogReprofile(getActivity());
						dialogReporfile.show();
					}else{
						DialogComment dialog=new DialogComment(getActivity());
						dialog.setTitleStr("互动");
						dialog.setHintStr("请输入");
						dialog.setToastStr("输入内容不能为空");
						dialog.show();
						dialog.setCallBack(new CommentCallBack() {

							@Override
							public void getContent(String content) {
								postContent(content);
							}
						});
					}
				}
			}
		});
    }
    public void getLastData(){
    	page=1;
    	getData();
		Log.v("flush", "flush");
	}
    /**
     * Expects JSON with integer `id` and `type`; a parse failure or a missing key is caught and
     * logged, and no request is made.
     */
    public void addJData(String data){
		try {
			JSONObject jobj=new JSONObject(data);
			Log.v("json", ""+data);
			int id=jobj.getInt("id");
			int type=jobj.getInt("type");
			// Items of type 1 are ignored; any other type is fetched by id.
			if(type!=1){
			HttpUtil.get(Constant.IP+"api/v1/interaction/"+id, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response!=null&&response.getBoolean("status")) {
							SpeInteractionBean interactionBean= JSON.parseObject(response.getString("result"), SpeInteractionBean.class);
							// The fetched item is appended at the end of the list, after any rows
							// already loaded.
							listInter.add(interactionBean);
							interAdapter.setList(listInter);
							interAdapter.notifyDataSetChanged();
						}else if(response!=null){
							ToastUtil.showToast(response.getString("errormsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Sends the text with the stored `userNo` as `user.userid`, type 0 and `Constant.registerid`;
     * the result is only shown as a toast, and the feed is not reloaded here.
     */
    private void postContent(String content) {
    	RequestParams params=new RequestParams();
    	params.put("content", content);
    	params.put("user.userid", PreferenceUtils.getPrefString(getActivity(), "userNo", ""));
    	params.put("type", 0);
    	params.put("registerid", Constant.registerid);
    	HttpUtil.post(Constant.IP + "api/v1/interaction/save", params, new JsonHttpResponseHandler() {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			Log.v("ta", ""+response.toString());
    			try {
    				if (response.getBoolean("status")) {
    					ToastUtil.showToast("发表成功");
    				} else {
    					ToastUtil.showToast(response.getString("errormsg"));
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}

    	});
    }


	/**
	 * Called after every feed response, success or failure, to stop both list indicators and set
	 * the refresh-time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}
