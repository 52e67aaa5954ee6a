/*
 * Shows a paged, pull-to-refresh list of videos, optionally filtered by a search keyword, under a
 * carousel of type 1 adverts, and opens a details screen for a tapped video. Views are bound in
 * onCreateView; onActivityCreated then creates the list and adapter, requests the first page and
 * the adverts, and sets the listeners. The fragment is itself the list's refresh and load-more
 * listener. Those callbacks and the search dialog set the page and keyword fields and then call
 * getData, which rolls the page back whenever a request yields nothing or fails.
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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.specialty.SpecialtyVideoDetailsActivity;
import com.mitaro.kangfulu.adapter.VideoListAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.VideoBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.views.CarouselHeadView;
import com.mitaro.kangfulu.views.DialogSearch;
import com.mitaro.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SpecialtyVideoFragment extends Fragment implements XListView.IXListViewListener {



    private XListView listview;
    /**
     * Shared by reference with the adapter; item clicks index into it after subtracting the header
     * offset.
     */
    private List<VideoBean> listViedeo ;
    private VideoListAdapter videoAdapter;

    /**
     * The last search text; it stays in effect for later refreshes and load-mores until another
     * search replaces it, and when it is null or empty no filter is sent.
     */
    private String keyWord;

    private int page =1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragmetn_spe_videolist, container, false);
        View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
        initView(view, headView);
        return view;
    }
    private CarouselHeadView carouselview;
    private ImageView recommend;
    private RelativeLayout back_rl;
    private EditText search_et;

    private void initView(View view, View headView) {
        carouselview  = (CarouselHeadView) headView.findViewById(R.id.carouselview);
        recommend=(ImageView) view.findViewById(R.id.recommend);
        listview=(XListView) view.findViewById(R.id.listview);
        // Added before initData sets the adapter; passing false keeps the header from being
        // selectable.
        listview.addHeaderView(headView, null, false);
        back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);
        search_et = (EditText) view.findViewById(R.id.search_et);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initEvent();

    }

    private void initData() {

        listViedeo = new ArrayList<VideoBean>();
        videoAdapter = new VideoListAdapter(getActivity(), listViedeo);
        listview.setPullLoadEnable(true);
        listview.setAdapter(videoAdapter);

        getData();
        getAd();
    }

    private void getAd() {
        // Type 1 selects the adverts for this carousel.
        String url = Constant.IP + "api/v1/advert/get?type=1";

        HttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {


                    Log.i("video",response.toString());
                    if (response.getBoolean("status")) {


                        List<AdvertBean> advertlist = JSON.parseArray(response.getString("result"), AdvertBean.class);

                        if (advertlist != null)
                            carouselview.getData(advertlist);
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void getData() {

        String url = Constant.IP + "api/v1/video/getList?page="+page;
        // Uri.encode percent-escapes the keyword so that spaces and non-ASCII text survive in the
        // query string.
        if(!TextUtils.isEmpty(keyWord))
            url = url +"&keyword="+Uri.encode(keyWord);

        HttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    Log.v("big_s",response.toString());
                    // The indicators stop before parsing, so they end even if the response lacks
                    // the expected keys.
                    onLoad();
                    if (response.getBoolean("status")) {


                        List<VideoBean> listTemp = JSON.parseArray(response.getString("result"), VideoBean.class);
                        if (listTemp != null && listTemp.size() > 0) {

                            // Only the first page replaces the list; later pages are appended.
                            if(page==1) listViedeo.clear();
                            listViedeo.addAll(listTemp);
                            videoAdapter.setList(listViedeo);
                            videoAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment from onLoadMore: if page 4 is empty the counter
                            // returns to 3, and the next load-more asks for page 4 again.
                            page--;
                        }
                    } else {
                        page--;
                    }

                } catch (JSONException e) {
                    // The exception is only logged, and the page counter keeps its current value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onLoad();
                // A failed request also rolls the page back, so a failed refresh leaves page at 0
                // and the next load-more requests page 1.
                page--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onLoad();
                page--;
            }
        });





    }

    private void initEvent() {
        recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RecommendActivity.class));
            }
        });

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().finish();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // positions 0 and 1 are the list headers
                if(position==0 || position ==1){

                }else if(position == videoAdapter.getCount()+2){

                    // A tap on the position just past the last video also loads the next page;
                    // with 10 videos that is position 12.
                    page++;
                    getData();

                } else{
                    // Subtracting 2 removes the header offset, so position 2 opens
                    // listViedeo.get(0) as the "video" extra.
                    startActivity(new Intent(getActivity(), SpecialtyVideoDetailsActivity.class).putExtra("video", listViedeo.get(position-2)));
                }



            }
        });

        // Sends pull-to-refresh and footer load-more events to onRefresh and onLoadMore below.
        listview.setXListViewListener(this);


        search_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSearch dialog = new DialogSearch(getActivity());
                dialog.setTitleStr("视频");
                dialog.setHintStr("请输入");
                dialog.show();

                dialog.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {

                        // The new keyword applies to this request and every later one; the list is
                        // emptied and the adapter notified first, so the old results disappear
                        // while the search loads.
                        keyWord = content;
                        page=1;
                        listViedeo.clear();
                        videoAdapter.notifyDataSetChanged();
                        getData();
                    }
                });
            }
        });






    }


    public void onClickFinsh(View view) {

        getActivity().finish();
    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }


    @Override
    public void onRefresh() {// 刷新
        // Restarts at page 1 and keeps the current keyword, so getData replaces the list.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request; getData lowers it again on an empty,
        // false-status or failed response.
        page++;
        getData();

    }
}
