/*
 * Shows a searchable, paged list of hospitals under an advert carousel header and opens a
 * hospital's detail screen when a row is tapped. `onCreateView` builds the views, and
 * `onActivityCreated` then creates the list and adapter, requests page 1 with an empty keyword and
 * loads the adverts. Pull-to-refresh, load-more, a tap on the row just past the last item and the
 * search dialog all send requests built from the shared `page` and `keyword` fields. Each
 * successful page is appended to the one `hospitallist` instance that the adapter also holds.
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
import com.mitaro.kangfulu.activity.HospitaDetailsActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.SpecialtyActivity;
import com.mitaro.kangfulu.adapter.HospitalAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.HospitalBean;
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

/**
 * 医院
 */
public class HospitalFragment extends Fragment implements XListView.IXListViewListener {
    private ImageView recommend;  // 我要推荐
    private EditText search_et; //医院搜索
    private XListView hospitallistview; //医院列表
    private CarouselHeadView carouselview; //广告
    /**
     * The same instance is handed to the adapter and is cleared and refilled in place, so the
     * adapter and item clicks index the same data.
     */
    private List<HospitalBean> hospitallist;
    private HospitalAdapter hospitalAdapter;
    private TextView entrance_tv; //入口
    /**
     * Page number of the next list request, starting at 1. It rises before a load and drops back
     * by one when that page comes back empty, with a false status or not at all, so the same page
     * is asked for again next time.
     */
    private int page = 1;
    /**
     * Keyword of the last request, sent again with the next pages.
     */
    private String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital, container, false);
        View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
        // Views are bound here, before `onActivityCreated` runs `initData`/`initEvent`, which use
        // these fields.
        initView(view,headView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initEvent();
    }

    private void initView(View view,View headView) {
        recommend=(ImageView)view.findViewById(R.id.recommend);
        hospitallistview=(XListView)view.findViewById(R.id.hospitallistview);
        entrance_tv=(TextView)view.findViewById(R.id.entrance_tv);
        carouselview=(CarouselHeadView)headView.findViewById(R.id.carouselview);
        // Adding the carousel as a non-selectable header shifts item positions; the click handler
        // subtracts 2 for this.
        hospitallistview.addHeaderView(headView, null, false);
        search_et=(EditText) view.findViewById(R.id.search_et);
    }


    public void initData() {
        // The list and adapter must exist before the first request is sent, because its callback
        // adds into them.
        hospitallist = new ArrayList<HospitalBean>();
        hospitalAdapter = new HospitalAdapter(hospitallist, getActivity());
        hospitallistview.setPullLoadEnable(true);
        hospitallistview.setAdapter(hospitalAdapter);
        getHosipitalList("");

        // Adverts of type 1 go to the carousel only when `status` is true; a missing or malformed
        // `result` is caught and only logged.
        HttpUtil.get(Constant.IP+"api/v1/advert/get?type=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("coptic", response.toString());
                    if(response.getBoolean("status")){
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
     * Stores `content` as the keyword for later load-more calls and requests the current `page`,
     * with the keyword URI-encoded.
     */
    public void getHosipitalList(String content) {
        keyword=content;
        HttpUtil.get(Constant.IP+"api/v1/userDetail/get?page="+page+"&keyword="+Uri.encode(content),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Stops both the refresh and load-more indicators whichever one
                            // started this request, before the body is checked.
                            onLoad();
                            Log.i("hospital", response.toString());
                            if(response.getBoolean("status")){
                                List<HospitalBean> listTemp= JSON.parseArray(response.getString("result"), HospitalBean.class);
                                if (listTemp != null && listTemp.size() > 0) {
                                    // Page 1 replaces the list, and later pages append to it; an
                                    // empty page 1 leaves the old rows in place.
                                    if(page==1){
                                        hospitallist.clear();
                                    }
                                    hospitallist.addAll(listTemp);
                                    hospitalAdapter.setList(hospitallist);
                                    hospitalAdapter.notifyDataSetChanged();
                                }else{
                                    // Example: load-more raises page to 3, the server returns no
                                    // rows, and page goes back to 2, so the next load-more asks
                                    // for page 3 again.
                                    page-=1;
                                }
                            }else{
                                page-=1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Both failure overloads (JSON or plain-text error body) end the loading
                    // indicators and step the page back, as an empty result does.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        onLoad();
                        page-=1;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onLoad();
                        page-=1;
                    }
                });
    }

    private void initEvent() {
        // 查看推荐页
        recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored `userNo` counts as not logged in, and a login dialog is shown
                // instead of the recommend screen.
                if (TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))) {
                    DialogLogin dialog=new DialogLogin(getActivity());
                	dialog.show();
                } else {
                    startActivity(new Intent(getActivity(), RecommendActivity.class));
                }
            }
        });
        // 跳到医院详情页
        hospitallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // positions 0 and 1 are the list headers
                if(position!=0 && position!=1){
                    // With 10 rows, positions 2–11 are hospitals at index position-2, and position
                    // 12, the one just past the last row, loads the next page with the stored
                    // keyword.
                    if(position==1+hospitalAdapter.getCount()+1){
                        page++;
                        getHosipitalList(keyword);
                    }else{
                        startActivity(new Intent(getActivity(), HospitaDetailsActivity.class).putExtra("userid", hospitallist.get(position-2).getUserid()));
                    }
                }
            }
        });
        // 入口
        entrance_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SpecialtyActivity.class));
            }
        });
        // 搜索
        search_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogSearch dialog=new DialogSearch(getActivity());
                dialog.setTitleStr("医院");
                dialog.setHintStr("请输入");
                dialog.show();
                // The callback is set after `show()`; the text typed in the dialog goes to
                // `postContent`, which restarts paging from page 1.
                dialog.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String text) {
                        postContent(text);
                    }
                });
            }
        });

        // The fragment itself receives pull-to-refresh and load-more events through
        // `onRefresh`/`onLoadMore` below.
        hospitallistview.setXListViewListener(this);
    }
    /**
     * Starts a new search: it resets paging to page 1, empties the visible list and then requests
     * page 1 for `content`.
     */
    private void postContent(String content){
        page=1;
        keyword=content;
        hospitallist.clear();
        hospitalAdapter.setList(hospitallist);
        hospitalAdapter.notifyDataSetChanged();

     	// This callback does not call `onLoad`; a false `status` shows the server's `errormsg` as
     	// a toast.
     	HttpUtil.get(Constant.IP+"api/v1/userDetail/get?page="+page+"&keyword="+Uri.encode(content), new JsonHttpResponseHandler(){
     		@Override
     		public void onSuccess(int statusCode, Header[] headers,
     				JSONObject response) {
     			super.onSuccess(statusCode, headers, response);
     			try {
     				Log.i("hospital", response.toString());
     				if(response.getBoolean("status")){
     					List<HospitalBean> listTemp= JSON.parseArray(response.getString("result"), HospitalBean.class);
     					if (listTemp != null && listTemp.size() > 0) {
     						hospitallist.addAll(listTemp);
     						hospitalAdapter.setList(hospitallist);
     					}
     				}else{
     					ToastUtil.showToast(response.getString("errormsg"));
     				}
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
     		}
     	});
    }
    /**
     * Shared end-of-load step that hides both list indicators and sets the refresh-time label
     * text.
     */
    private void onLoad() {
        hospitallistview.stopRefresh();
        hospitallistview.stopLoadMore();
        hospitallistview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Refresh goes back to page 1 and passes an empty string, which also clears any search
        // keyword for later pages.
        page=1;
        getHosipitalList("");
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; `getHosipitalList` steps it back if nothing new
        // arrives.
        page++;
        getHosipitalList(keyword);
    }

}
