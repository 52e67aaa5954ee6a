/*
 * Shows a pull-to-refresh, paged list of interaction posts (type 1) under a carousel header of
 * adverts (type 2), and lets a logged-in user post a new interaction. Views are bound in
 * onCreateView. onActivityCreated then builds the list and adapter, fetches the first page and the
 * adverts, and wires the listeners, so the views must already exist by then. The page counter
 * drives getData: refresh resets it to 1, load-more raises it, and an empty page or a false status
 * lowers it again. A push-message receiver can fetch a single interaction by id and append it to
 * the same list the adapter shows.
 */
package com.mitaro.kangfulu.fragment.specialty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.adapter.SpeInteractionAdapter;
import com.mitaro.kangfulu.bean.AdvertBean;
import com.mitaro.kangfulu.bean.SpeInteractionBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.receiver.MyReceiver;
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

@SuppressLint("SetJavaScriptEnabled")
public class SpecialtyInteractionFragment extends Fragment {



    private XListView listview;
    /**
     * This one list instance is handed to the adapter when it is created and again through
     * setList, so whatever is changed here is what the list shows once notifyDataSetChanged runs.
     */
    private List<SpeInteractionBean> listInter;
    private SpeInteractionAdapter interAdapter;

    /**
     * One-based number of the last page requested; getData reads it to build the URL, and refresh,
     * load-more and empty responses adjust it.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_specialty_interaction, container, false);
        // The header is inflated without a parent so it can be attached to the list below rather
        // than to the fragment layout.
        View headView = View.inflate(getActivity(), R.layout.adapter_coptic_head, null);
        initView(view, headView);
        return view;
    }

    private CarouselHeadView carouselview;
    private ImageView recommend;
    private RelativeLayout back_rl;
    private EditText search_et;
    private void initView(View view, View headView) {

        carouselview = (CarouselHeadView) headView.findViewById(R.id.carouselview);
        recommend = (ImageView) view.findViewById(R.id.recommend);
        listview = (XListView) view.findViewById(R.id.listview);
        // Passing false makes the carousel header unselectable; it is added here, before initData
        // sets the adapter, which older ListView versions require.
        listview.addHeaderView(headView, null, false);
        back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);
        search_et = (EditText) view.findViewById(R.id.search_et);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initEvent, because the listeners it registers use the list,
        // adapter and page state that initData creates.
        initData();
        initEvent();

    }

    private void initData() {
        listInter = new ArrayList<SpeInteractionBean>();
        interAdapter = new SpeInteractionAdapter(getActivity(), listInter);
        // Turns on the load-more footer, whose trigger reaches onLoadMore in initEvent.
        listview.setPullLoadEnable(true);
        listview.setAdapter(interAdapter);
        // Both requests are asynchronous and independent, so either may finish first.
        getData();
        getAd();

    }

    private void getData() {

        // Type 1 selects interaction posts and the page counter is appended as it is, so page 3
        // gives "...type=1&page=3".
        String url = Constant.IP + "api/v1/interaction/get?type=1&page="+page;


        HttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Stopping the refresh and load-more indicators first means they end even if
                    // reading the JSON below throws.
                    onLoad();
                    if (response.getBoolean("status")) {
                        // Clearing before the result is parsed means a successful first page with
                        // no rows leaves the list empty rather than showing the old posts.
                        if (page == 1) {
                            listInter.clear();
                            interAdapter.notifyDataSetChanged();
                        }



                        List<SpeInteractionBean> listTemp = JSON.parseArray(response.getString("result"), SpeInteractionBean.class);
                        if (listTemp != null && listTemp.size() > 0) {
                            if (page == 1) {
                                listInter.clear();
                                // The list was just emptied, so this is setSelection(1), the first
                                // row after the header.
                                listview.setSelection(listInter.size() + 1);

                            }
                            listInter.addAll(listTemp);
                            interAdapter.setList(listInter);
                            interAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment from onLoadMore so the same page is requested
                            // again: if page 3 returns nothing, page drops to 2 and the next
                            // load-more asks for page 3 again. A refresh that returns nothing
                            // takes page from 1 to 0, so the next load-more asks for page 1.
                            page--;
                        }
                    } else {
                        // A false status is handled like an empty page and also rolls the counter
                        // back.
                        page--;
                    }

                } catch (JSONException e) {
                    // getBoolean and getString throw when a key is missing; the error is only
                    // logged and the list keeps its current rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads only end the refresh and load-more indicators.
                onLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onLoad();
            }
        });



    }

    private void getAd() {
        // Type 2 requests the adverts for this carousel; the video fragment asks for type 1.
        String url = Constant.IP + "api/v1/advert/get?type=2";

        HttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {


                    Log.i("video",response.toString());
                    if (response.getBoolean("status")) {


                        List<AdvertBean> advertlist = JSON.parseArray(response.getString("result"), AdvertBean.class);

                        // A null parse result leaves the carousel as it is, while an empty list is
                        // still passed on.
                        if (advertlist != null)
                            carouselview.getData(advertlist);
                    }
                } catch (Exception t) {
                    // Catching Exception rather than JSONException also absorbs runtime errors
                    // raised during parsing or inside the carousel.
                    t.printStackTrace();
                }
            }
        });
    }

    private void initEvent() {
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 through getLastData.
                getLastData();
            }

            @Override
            public void onLoadMore() {
                // The counter is raised before the request; getData lowers it again if the page is
                // empty or its status is false.
                page++;
                getData();
            }
        });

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

        search_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the field opens a dialog rather than taking text directly. If no userNo
                // is stored, or it is empty, the user counts as logged out and the login dialog is
                // shown.
                if(TextUtils.isEmpty(PreferenceUtils.getPrefString(getActivity(), "userNo", ""))){
                    DialogLogin dialog = new DialogLogin(getActivity());
                    dialog.show();
                }else{
                    // When Constant.bean is null the status check is skipped and the comment
                    // dialog opens; a status of "0" shows the profile dialog instead.
                    if(Constant.bean != null && Constant.bean.getUserStatus().equals("0")){
                        DialogReprofile dialogReporfile = new DialogReprofile(getActivity());
                        dialogReporfile.show();
                        // Returning here keeps the comment dialog from opening on top of the
                        // profile dialog.
                        return;
                    }

                    DialogComment dialog = new DialogComment(getActivity());
                    dialog.setTitleStr("互动");
                    dialog.setHintStr("请输入");
                    dialog.setToastStr("输入内容不能为空");
                    dialog.show();

                    // The callback is attached after show(); it receives the entered text and
                    // passes it to postContent.
                    dialog.setCallBack(new CommentCallBack() {
                        @Override
                        public void getContent(String content) {

                            postContent(content);


                        }
                    });

                }


            }
        });


    }

    /**
     * 刷新
     */
    public void getLastData() {

        // Setting page back to 1 makes getData clear the list and replace it with the first page.
        page = 1;
        getData();
    }

    private void postContent(String content){

        RequestParams params = new RequestParams();
        params.put("content", content);
        // The user id is the same stored userNo that the search field click checks before it opens
        // the comment dialog.
        params.put("user.userid",PreferenceUtils.getPrefString(getActivity(), "userNo", ""));
        // Type 1 matches the type this fragment lists in getData.
        params.put("type",1);

        HttpUtil.post(Constant.IP + "api/v1/interaction/save", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.v("ta",""+response.toString());
                try {
                    // A successful post only shows a toast and does not reload the list, so the
                    // new post appears after the next refresh.
                    if(response.getBoolean("status")){

                        ToastUtil.showToast("发表成功");


                    }else{
                        // When the status is false, the server's errormsg text is shown as the
                        // toast.
                        ToastUtil.showToast(response.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void onClickFinsh(View view) {

        getActivity().finish();
    }

    /**
     * Called on every getData outcome so that a pull or footer spinner always stops.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Acts only on JPush notification-received broadcasts and passes their extra JSON string to
     * addJData.
     */
    private BroadcastReceiver broadcastReceiver = new MyReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                    .getAction())) {
                String msgStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
                addJData(msgStr);
            }
        }
    };

    /**
     * Parses the push payload and, for a nonzero type, fetches that single interaction and appends
     * it to the list. A missing id or type throws JSONException before any request is sent, and
     * that exception is only logged.
     */
    protected void addJData(String msgStr) {
        try {
            JSONObject jobj=new JSONObject(msgStr);
            int id=jobj.getInt("id");

                int type=jobj.getInt("type");

                    // A type of 0 is ignored; any other value fetches api/v1/interaction/{id}.
                    if (type!=0) {
                        HttpUtil.get(Constant.IP + "api/v1/interaction/" +id, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // A null response shows a network-failure toast and adds
                                    // nothing.
                                    if (response != null) {
                                        if (response.getBoolean("status")) {
                                                SpeInteractionBean interactionBean=JSON.parseObject(response.getString("result"),SpeInteractionBean.class);

                                                    // The fetched post is appended after the pages
                                                    // already loaded, not placed at the top.
                                                    listInter.add(interactionBean);
                                                    interAdapter.setList(listInter);
                                                    interAdapter.notifyDataSetChanged();
                                                } else {
                                                    ToastUtil.showToast(response.getString("errormsg"));
                                                }
                                        } else {
                                            ToastUtil.showToast("联网失败，请检查网络");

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

}
