/*
 * Shows one video passed in the launching Intent under the "video" extra: its cover image, title,
 * play count and like count. Tapping the cover hands the video URL to an outside player through an
 * ACTION_VIEW intent. Tapping the like count posts a like to the server when a user number is
 * present, and otherwise sends the user to login. The progress dialog opens just before the like
 * request and is closed in its success and JSON failure callbacks.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.bean.VideoBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专科知识的视频详情页
 *
 */
public class SpecialtyVideoDetailsActivity extends BaseActivity {
    private TextView title;
    private ImageView iv_bg;
    private TextView playnum;
    private TextView praisenum;
    private VideoBean video;
    private String url = null;
    private VideoView video_view;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spe_videodetails);
        title = (TextView) findViewById(R.id.title);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        playnum = (TextView) findViewById(R.id.playnum);
        praisenum = (TextView) findViewById(R.id.praisenum);
        // Precondition: the launcher must put a VideoBean under the key "video"; if it is absent,
        // video is null and the very next line throws, so every later use of video relies on this
        // extra.
        video = (VideoBean) getIntent().getSerializableExtra("video");
        ImageLoader.getInstance().displayImage(video.getImageUrl(), iv_bg);
        playnum.setText("播放" + video.getReadNumber() + "次");
        praisenum.setText("点赞" + video.getPraseNumber() + "次");
        title.setText(video.getVideoName());
        // The listener reads the URL from the bean at tap time, so the player gets whatever
        // getVideoUrl returns then.
        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                videoPlay(video.getVideoUrl());
            }
        });
        praisenum.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // getUserNo comes from the base activity; an empty or null value is treated as not
                // logged in, and no request is made.
                String userid = getUserNo();
                if(TextUtils.isEmpty(userid)){
                    gotoLogin();
                }else{
                    RequestParams params = new RequestParams();
                    // The server identifies the liked video by the bean's id and the liker by the
                    // user number read above.
                    params.put("id", video.getId());
                    params.put("isuserid", userid);
                    pDialog.show();
                    HttpUtil.post(Constant.IP + "api/v1/video/edit", params, new JsonHttpResponseHandler() {
                        @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // Dismissing before reading the response closes the dialog even
                                // when the "status" or "errormsg" key is missing and a
                                // JSONException is thrown.
                                pDialog.dismiss();
                                if (response.getBoolean("status")) {
                                    ToastUtil.showToast("点赞成功");
                                    // The label is built from the count that arrived with the
                                    // Intent plus one, e.g. 12 becomes "点赞13次"; the bean itself is
                                    // not changed, so a later successful like again shows 13.
                                    praisenum.setText("点赞" + (video.getPraseNumber() + 1) + "次");
                                } else {
                                    ToastUtil.showToast(response.getString("errormsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            pDialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClickFinsh(View view) {
        // Closes this page and returns to whatever activity started it.
        finish();
    }

    /**
     * 使用系统自带的播放器播放视屏。
     */
    public void videoPlay(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }

}
