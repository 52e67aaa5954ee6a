/*
 * Collects an article submission (author, work unit, title, optional typed text, an optional Word
 * document and any number of labels) and posts it to one of two server endpoints. Labels load from
 * the server into a grid on start, and each tap toggles one; two buttons set type, which picks the
 * endpoint. On upload, confirm checks the fields, then upLoadToOss pushes any chosen file to OSS
 * on a worker thread. The handler then runs postData on the main thread, which sends the form with
 * the file URL and the comma-joined label ids. The progress dialog opened in upLoadToOss is closed
 * by postData's callbacks.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.adapter.SickTypeAdapter;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;
import com.mitaro.kangfulu.views.DialogShowMsg;
import com.mitaro.kangfulu.views.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadArticlecActivity extends BaseActivity {

    private Button bt_spe;
    private Button bt_coptic;
    private Button bt_upload;
    private EditText et_auther;
    private EditText et_unit;
    private EditText et_article;
    private EditText et_title;
    private CheckBox cb_xieyi;
    private TextView xieyi_tv;
    private String auther;
    private String unit;
    private String title;
    /**
     * Set only in onActivityResult after the Word check passes; null means no document was chosen,
     * and confirm and upLoadToOss both branch on that.
     */
    private String filepath;
    private TextView tv_select;
    private DialogShowMsg dialogShowMsg;
    private MyGridView gridview;
    private SickTypeAdapter labelAdapter;
    private List<LabelBean> listLable;
    /**
     * Written on the worker thread before the handler message is sent, so postData sees it; it
     * stays null when no file was chosen.
     */
    private String ossFileUrl;
    private File file;
    /**
     * 0, the default, sends to the article endpoint and 1 to the science endpoint; only the two
     * toggle buttons change it.
     */
    private int type = 0;
    /**
     * Built as a field while the activity is created on the main thread, so handleMessage runs
     * there; the message contents are ignored and any message triggers postData, and only
     * upLoadToOss sends one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            postData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spe_upload);
        initView();
        // initData must run before any listener fires, because the listeners set up in initEvent
        // use dialogShowMsg, listLable and labelAdapter, which are created there.
        initData();
        initEvent();
    }

    private void initView() {
        bt_coptic = (Button) findViewById(R.id.bt_coptic);
        bt_spe = (Button) findViewById(R.id.bt_spe);
        bt_upload = (Button) findViewById(R.id.bt_upload);
        et_auther = (EditText) findViewById(R.id.et_auther);
        et_unit = (EditText) findViewById(R.id.et_unit);
        et_article = (EditText) findViewById(R.id.et_article);
        et_title = (EditText) findViewById(R.id.et_title);
        cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
        xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
        tv_select = (TextView) findViewById(R.id.tv_select);
        gridview = (MyGridView) findViewById(R.id.gridview);
    }

    private void initData() {
        dialogShowMsg = new DialogShowMsg(context);
        listLable = new ArrayList<>();
        labelAdapter = new SickTypeAdapter(context, listLable);
        gridview.setAdapter(labelAdapter);
        getArticleLabel();
    }

    /**
     * 获取文章的标签名列表
     */
    private void getArticleLabel() {
        pDialog.show();
        // The type=1 query asks for the labels that apply to articles; the "result" field is
        // parsed by fastjson into LabelBean objects.
        HttpUtil.get(Constant.IP + "api/v1/lable/getByType?type=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The dialog closes before the JSON is read, so a missing key still leaves the
                    // screen usable.
                    pDialog.dismiss();
                    if (response.getBoolean("status")) {
                        List<LabelBean> listTemp = JSON.parseArray(response.getString("result"), LabelBean.class);
                        // A null or empty result leaves the grid empty; fetched labels are
                        // appended to listLable, which holds nothing yet because this runs only
                        // once, from initData.
                        if (listTemp != null && listTemp.size() > 0) {
                            listLable.addAll(listTemp);
                            labelAdapter.setList(listLable);
                            labelAdapter.notifyDataSetChanged();
                        }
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pDialog.dismiss();
            }
        });
    }

    private void initEvent() {
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                // The callback is set again on every open; the text it receives is ignored, and
                // getFile(1) uses request code 1, which onActivityResult matches.
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(1);
                    }
                });
            }
        });
        bt_coptic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 1 is the science endpoint; the colours swap so the chosen button is filled
                // and the other is outlined.
                type = 1;
                bt_coptic.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
                bt_spe.setBackgroundColor(getResources().getColor(R.color.mywhite));
                bt_coptic.setTextColor(getResources().getColor(R.color.mywhite));
                bt_spe.setTextColor(getResources().getColor(R.color.spe_main_bg));
            }
        });
        bt_spe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                bt_coptic.setBackgroundColor(getResources().getColor(R.color.mywhite));
                bt_spe.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
                bt_coptic.setTextColor(getResources().getColor(R.color.spe_main_bg));
                bt_spe.setTextColor(getResources().getColor(R.color.mywhite));
            }
        });
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box must be ticked before any validation or upload takes place.
                if (cb_xieyi.isChecked()) {
                    confirm();
                } else {
                    ToastUtil.showToast("请先选择同意协议");
                }

            }
        });
        xieyi_tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the agreement page, passing type 3 as the extra.
                startActivity(new Intent(context,ProtocolActivity.class).putExtra("type",3));
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped label's flag in place; nothing is sent here, and getLable
                // reads the flags only when postData builds the form.
                listLable.get(position).setSelect(!listLable.get(position).isSelect());
                labelAdapter.setList(listLable);
                labelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fields are checked in order (author, unit, title) and the first empty one shows its toast
     * and stops. After that, a chosen file or typed text is required; if both are given, both are
     * uploaded.
     */
    protected void confirm() {
        auther = et_auther.getText().toString();
        unit = et_unit.getText().toString();
        title = et_title.getText().toString();
        if (TextUtils.isEmpty(auther)) {
            ToastUtil.showToast("作者不能为空");
        } else if (TextUtils.isEmpty(unit)) {
            ToastUtil.showToast("单位不能为空");
        } else if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast("文章标题不能为空");
        } else {
            if (filepath == null && TextUtils.isEmpty(et_article.getText().toString())) {
                ToastUtil.showToast("请选择文档或者输入文档");
            } else {
                upLoadToOss();
            }
        }
    }


    /**
     * Runs on the main thread via the handler, after any file is already in OSS.
     */
    private void postData() {
        String posturl = Constant.IP + "api/v1/article/save";
        String url = null;
        // Only type decides the URL; posturl above is not used for the request.
        if (type == 1) {
            url = Constant.IP + "api/v1/science/save";
        } else {
            url = Constant.IP + "api/v1/article/save";
        }
        RequestParams params = new RequestParams();
        params.put("author", auther);
        params.put("workunit", unit);
        params.put("title", title);
        params.put("fileUrl", ossFileUrl);
        params.put("ids", getLable());
        params.put("content", et_article.getText().toString());
        // The user number comes from preferences under "userNo", and becomes an empty string when
        // it was never stored.
        params.put("user.userid", PreferenceUtils.getPrefString(context, "userNo", ""));
        HttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.v("upload", response.toString());
                pDialog.dismiss();
                try {
                    // Success closes the page; a false status shows the server's errormsg and
                    // keeps the form filled so the user can retry.
                    if (response.getBoolean("status")) {
                        ToastUtil.showToast("上传成功");
                        finish();
                    } else {
                        ToastUtil.showToast("" + response.getString("errormsg"));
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pDialog.dismiss();
            }
        });
    }

    /**
     * Joins the ids of selected labels with commas and no trailing comma: with labels 3, 5 and 8
     * where 3 and 8 are selected, the result is "3,8"; with none selected it is "".
     */
    private String getLable() {
        String ids = "";
        for (int i = 0; i < listLable.size(); i++) {
            if (listLable.get(i).isSelect()) {
                if (!ids.isEmpty()) {
                    ids += ",";
                }
                ids += listLable.get(i).getId();
            }
        }
        return ids;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches getFile(1); a cancelled pick returns null data, and the method
        // ignores it.
        if (requestCode == 1
                && data != null
                && data.getData() != null) {
            Uri uri = data.getData();
            String path = UriUtils.getPath(context, uri);
            // A path that is not a Word document leaves filepath at its earlier value, so a
            // previous valid choice is kept.
            if (FolderUtil.isWord(path)) {
                ToastUtil.showToast("选择文档成功");
                filepath = path;
            } else {
                ToastUtil.showToast("请重新选择文档");
            }
        }

    }

    /**
     * putObject is a blocking network call, so the upload runs on a new Thread and control returns
     * to the main thread through the handler.
     */
    private void upLoadToOss() {
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    if (filepath != null) {
                        // The key is "word/" followed by the current time in milliseconds, giving
                        // each upload its own object name under that prefix.
                        String key = "word/" + System.currentTimeMillis();
                        PutObjectRequest put = new PutObjectRequest("kangfulu", key, filepath);
                        MyApplication.applicaiton.oss.putObject(put);
                        // The public URL is the OSS base constant with the same key appended,
                        // which is what postData sends as fileUrl.
                        ossFileUrl = Constant.OSSURL + key;
                        Log.v("osss", Constant.OSSURL + key);
                    }
                    // Reached only after a successful upload, or when no file was picked. If
                    // putObject throws, no message is sent, postData never runs and upLoadFailed
                    // closes the dialog with a failure toast.
                    handler.sendEmptyMessage(1);
                } catch (ClientException e) {
                    e.printStackTrace();
                    upLoadFailed();
                } catch (ServiceException e) {
                    upLoadFailed();
                }
            }
        }.start();
    }
}
