/*
 * Shows one article's details, fetched by id from an article or science endpoint chosen by the
 * intent's "type" extra, and lets a logged-in user like it or share it. onCreate runs initView,
 * initData and initEvent in that order, so the views exist before the request that fills them is
 * sent. initData stores id and type, which postPraise later reuses to build its own request. The
 * parsed articelBean arrives asynchronously and is read by the like handler and by onClickShare.
 * Both network calls show the shared pDialog and dismiss it on success or failure.
 */
package com.mitaro.kangfulu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.SpecialArticleBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业文章和科普文章详情
 */
@SuppressLint("ResourceAsColor")
public class CopticDetailsActivity extends BaseActivity {

    private WebView webview;
    private TextView tv_read_times, tv_praise_times,tv_title,tv_time,tv_name,tv_workplace;
    /**
     * Null until the detail request succeeds and parses; the like-count update and sharing both
     * read it.
     */
    private SpecialArticleBean articelBean;
    private TextView tv_article_name;
    private RelativeLayout main_layout_top,rl_desc;
    /**
     * Read from the intent in initData; type 1 selects the article endpoints, and any other value,
     * including the default 0, selects the science endpoints.
     */
    private int id,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.copticdetails_activity);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        tv_praise_times.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPraise();
            }
        });
    }

    /**
     * Sends a like for the current id, or redirects to login when no "userNo" preference is
     * stored.
     */
    private void postPraise() {
        String isUserid = PreferenceUtils.getPrefString(context, "userNo", "");
        if (TextUtils.isEmpty(isUserid)) {
            gotoLogin();
        } else {
            String url ="";
            // Uses the same type rule as initData, so likes go to the endpoint family the article
            // was loaded from.
            if (type==1){
                url = Constant.IP + "api/v1/article/edit";
            }else{
                url = Constant.IP + "api/v1/science/edit";
            }

            RequestParams params = new RequestParams();
            params.put("id", id);
            params.put("isuserid", isUserid);
            pDialog.show();

            HttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Dismissed first inside the try so the dialog closes even if reading
                        // "status" or "errormsg" throws.
                        pDialog.dismiss();
                        if (response.getBoolean("status")) {
                            ToastUtil.showToast("点赞成功");
                            // Shows the loaded count plus one without refetching: if the article
                            // loaded with 5 likes, this displays 6, and a second successful like
                            // still displays 6.
                            tv_praise_times.setText("点赞      " + (articelBean.getPraisenumber() + 1) + "次");
                        } else {
                            ToastUtil.showToast(response.getString("errormsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pDialog.dismiss();
                }
            });
        }
    }

    private void initData() {
        // isCommon only picks the header title and colours; the endpoint is chosen separately by
        // type, so the two extras are independent.
        boolean isCommon =  getIntent().getBooleanExtra("isCommon",false);
        if(isCommon){
            tv_title.setText("科普文章");
            main_layout_top.setBackgroundColor(getResources().getColor(R.color.navigation_bg));
            rl_desc.setBackgroundColor(getResources().getColor(R.color.light_navigation_bg));
        }else{
            tv_title.setText("专业文章");
            main_layout_top.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
            rl_desc.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
        }

        // A missing extra defaults to 0, so a missing type falls through to the science endpoint.
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type",0);
        String url = "";
        if (type==1){
            url = Constant.IP + "api/v1/article/" + id + "/queryDeatails";
        }else{
            url = Constant.IP + "api/v1/science/" + id + "/queryDetails";
        }
        pDialog.show();
        HttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    pDialog.dismiss();
                    if (response.getBoolean("status")) {
                        Log.v("article",response.toString());
                        // The "result" field is parsed as a JSON string into the bean; if parsing
                        // yields null, the views keep their layout defaults.
                        articelBean = JSON.parseObject(response.getString("result"), SpecialArticleBean.class);
                        if (articelBean != null) {
                            tv_praise_times.setText("点赞      " + articelBean.getPraisenumber() + "次");
                            tv_read_times.setText("阅读      " + articelBean.getReadnumber() + "次");
                            // Prefixing "" makes setText receive a String, so a null field shows
                            // as the text "null" instead of being treated as empty.
                            tv_name.setText(""+articelBean.getAuthor());
                            tv_article_name.setText(""+articelBean.getTitle());
                            tv_workplace.setText(""+articelBean.getWorkunit());
                            // createtime is passed to new Date as milliseconds since the epoch,
                            // then formatted as year.month.day.
                            tv_time.setText(CommonUtil.formatDateSimple(new Date(articelBean.getCreatetime()), "yyyy.MM.dd"));
                            // The html field holds an address that the WebView loads; an empty or
                            // null value leaves the WebView blank.
                            if (!TextUtils.isEmpty(articelBean.getHtml())) {
                                webview.loadUrl(articelBean.getHtml());
                            }
                        }
                    } else {
                        ToastUtil.showToast(response.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pDialog.dismiss();
            }
        });
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        tv_read_times = (TextView) findViewById(R.id.tv_read_times);
        tv_praise_times = (TextView) findViewById(R.id.tv_praise_times);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_workplace = (TextView) findViewById(R.id.tv_workplace);
        tv_article_name = (TextView) findViewById(R.id.tv_article_name);
        main_layout_top = (RelativeLayout) findViewById(R.id.main_layout_top);
        rl_desc = (RelativeLayout) findViewById(R.id.rl_desc);
    }


    /**
     * Builds a one-key share with a fixed logo image; the article's address serves as the text,
     * link and title link.
     */
    public void onClickShare(View v) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setImageUrl("http://images.example/image/logo.png");
        // If the details have not loaded yet, the share dialog still opens, carrying only the logo
        // image.
        if (articelBean!=null){
                        oks.setText(articelBean.getHtml());
                        oks.setTitle(articelBean.getTitle());
                        oks.setUrl(articelBean.getHtml());
                        oks.setTitleUrl(articelBean.getHtml());
        }


        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Closes this screen and returns to the one that started it.
     */
    public void onClickBack(View v) {
        finish();
    }
}
