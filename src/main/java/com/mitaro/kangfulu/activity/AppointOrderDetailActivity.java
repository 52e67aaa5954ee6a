/*
 * Shows one appointment order, looked up by the "orderCode" intent extra, and lets the user mark
 * it complete, comment on it, or pay for it through WeChat or Alipay. initData fetches the order
 * detail asynchronously, and setData fills the views and stores the state that the click handlers
 * read later: prepareid, userid, isCanComplete, isCanComment and apoointBean. startPay asks the
 * server to build a payment for the chosen channel, then hands the server's result to the payment
 * SDK on a pool thread. Alipay results return to the main thread through handler. Leaving by the
 * back key or the finish button always opens AppointSumActivity.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.AppointOrderDetailBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ThreadPool;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.ChooseDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointOrderDetailActivity extends BaseActivity {
    /**
     * Points at the live instance. Because it is static, it hides BaseActivity's instance field of
     * the same name, so inside this class "activity" means this field. onDestroy clears it only
     * while it still points at the instance being destroyed, so an older instance being destroyed
     * cannot wipe out a newer one.
     */
    public static AppointOrderDetailActivity activity;
    private TextView tv_ordernum, tv_create_order_time, tv_appoint_target, tv_appoint_time, tv_appoint_item, tv_address, tv_sex,
            tv_age, tv_hosipital_name, tv_doctor_type, tv_pay_status, tv_gm,tv_order_status,tv_iscomplete,tv_already_pay,tv_to_pay;
    private EditText et_comment;
    private Button bt_confirm;
    private String userid;
    /**
     * Id of the order's prepare record. It stays null until setData runs, and is then sent as
     * "prepareId" when commenting and as "id" when completing.
     */
    private Integer prepareid;
    /**
     * Payment channel, "wxpay" or "alipay". startPay reads it twice: once to build the request and
     * again in the response callback to choose the SDK.
     */
    private String channel = "wxpay";

    /**
     * Set to true only when the order has been accepted, and never reset in this class.
     * onClickComplete checks it.
     */
    private boolean isCanComplete;
    /**
     * Set to true when the loaded order is already complete, or after a completion request
     * succeeds. The comment box's click handler checks it.
     */
    private boolean isCanComment;
    private View view_1,view_2;

    /**
     * Last loaded order detail. It stays null until the detail request succeeds, and startPay
     * reads it without a check, so paying expects the load to have finished.
     */
    private AppointOrderDetailBean apoointBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appoint_order_detail);
        // Assigned before the dialogs and handlers that use it are set up.
        activity = this;
        // Views must be bound before initData, because setData writes to them when the response
        // arrives.
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_create_order_time = (TextView) findViewById(R.id.tv_create_order_time);
        tv_appoint_item = (TextView) findViewById(R.id.tv_appoint_item);
        tv_appoint_time = (TextView) findViewById(R.id.tv_appoint_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_already_pay = (TextView) findViewById(R.id.tv_already_pay);
        tv_appoint_target = (TextView) findViewById(R.id.tv_appoint_target);
        tv_hosipital_name = (TextView) findViewById(R.id.tv_hosipital_name);
        tv_doctor_type = (TextView) findViewById(R.id.tv_doctor_type);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_gm = (TextView) findViewById(R.id.tv_gm);
        tv_to_pay = (TextView) findViewById(R.id.tv_to_pay);
        tv_iscomplete = (TextView) findViewById(R.id.tv_iscomplete);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        et_comment = (EditText) findViewById(R.id.et_comment);

        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
    }

    private void initData() {
        // Appended to the query string exactly as received.
        final String orderCode = getIntent().getStringExtra("orderCode");
        // Every response path of this request dismisses the dialog again.
        pDialog.show();
        HttpUtil.get(Constant.IP + "api/v1/prepareUser/getOrderDetails?orderCode=" + orderCode, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                pDialog.dismiss();
                try {
                    // If "status" is false, nothing is parsed and the screen keeps its layout
                    // defaults without any message. A JSONException, such as a missing "status"
                    // key, is only printed.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // fastjson maps the "result" JSON text onto the detail bean.
                        apoointBean = JSON.parseObject(response.getString("result"),AppointOrderDetailBean.class);
                        setData(apoointBean);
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
     * Fills every view from one detail bean. Each sub-object (prepare, user, extend, details list)
     * is checked separately, so a missing one leaves its views untouched.
     */
    protected void setData(AppointOrderDetailBean apointBean) {
        AppointOrderBean prepare = apointBean.getPrepare();
        if (prepare!=null){
            tv_ordernum.setText(prepare.getOrderCode());
            tv_create_order_time.setText(CommonUtil.formatDateWith_(prepare.getCreatetime()));
            tv_appoint_time.setText(CommonUtil.formatDateWith_(prepare.getPreparetime()));
            tv_appoint_item.setText(prepare.getWay());
            // Kept here for the later comment and completion requests.
            prepareid=prepare.getId();
            // Shows the actual price followed by the yuan sign.
            tv_already_pay.setText(prepare.getActualPrice()+"元");
           //接单状态
            if (prepare.getOrdersStatus()){
                // Only an accepted order can be marked complete.
                tv_order_status.setText("已接单");
                isCanComplete=true;
                tv_order_status.setTextColor(getResources().getColor(R.color.black));
            }else {
                tv_order_status.setText("等待接单");
                tv_order_status.setTextColor(getResources().getColor(R.color.mywhite));
            }

            //完成状态
            if (prepare.getCompleteStatus()){
                tv_iscomplete.setText("已完成");
                // A completed order may be commented on.
                isCanComment=true;
                tv_iscomplete.setTextColor(getResources().getColor(R.color.black));
            }else {
                tv_iscomplete.setText("未完成");
                tv_iscomplete.setTextColor(getResources().getColor(R.color.mywhite));
            }


            // payStatus 1 shows the pay button, while 2 (paid) and 3 (expired) hide it. Any other
            // value leaves both the text and the button as the layout set them.
            switch (prepare.getPayStatus()){
                case 1:
                    tv_pay_status.setText("未支付费用");
                    tv_to_pay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_pay_status.setText("已支付费用");
                    tv_to_pay.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_pay_status.setText("已失效");
                    tv_to_pay.setVisibility(View.GONE);
                    break;

            }
        }
        if (apointBean.getUser()!=null){
            // The order's user, sent as "userid" in the comment request. This is separate from the
            // logged-in user number.
            userid = apointBean.getUser().getUserid();
            tv_appoint_target.setText(apointBean.getUser().getRealname());
            //用户状态为4时隐藏年龄和性别
            if (apointBean.getUser().getUserStatus().equals("4")){
                tv_age.setVisibility(View.INVISIBLE);
                tv_sex.setVisibility(View.INVISIBLE);
                view_1.setVisibility(View.INVISIBLE);
                view_2.setVisibility(View.INVISIBLE);
            }else {
                tv_age.setVisibility(View.VISIBLE);
                tv_sex.setVisibility(View.VISIBLE);
                view_1.setVisibility(View.VISIBLE);
                view_2.setVisibility(View.VISIBLE);
            }
        }

        // The order's own extended address is preferred. The global user bean's address is used
        // only when there is no extended record but a prepare record exists.
        if (apointBean.getExtend()!=null){
            tv_address.setText(apointBean.getExtend().getAddress());
        }else if (prepare!=null){
            tv_address.setText(""+Constant.bean.getAddress());
        }

        // Only the first details entry is displayed. Sex and age are turned into text by
        // concatenating with an empty string, and hospital name and department are joined with no
        // separator.
        if (apointBean.getDetailsList()!=null&&apointBean.getDetailsList().size()>0){
            tv_doctor_type.setText(apointBean.getDetailsList().get(0).getLevelName());
            tv_sex.setText(""+apointBean.getDetailsList().get(0).getSex());
            tv_age.setText(""+apointBean.getDetailsList().get(0).getAge());
            tv_hosipital_name.setText(apointBean.getDetailsList().get(0).getHospitalName()+apointBean.getDetailsList().get(0).getDepartment());
        }
    }

    /**
     * Wires the comment submit, customer service, pay and comment-box clicks. All of them rely on
     * fields filled by setData.
     */
    private void initEvent() {
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString();

                // An empty comment shows a prompt and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入评价内容");

                } else {
                    pDialog.show();
                    RequestParams params = new RequestParams();
                    // "isuserid" is the logged-in user's number from preferences, "userid" is the
                    // order's user from setData, and "type" is always 0.
                    params.put("isuserid", PreferenceUtils.getPrefString(context, "userNo", ""));
                    params.put("content", content);
                    params.put("type", 0);
                    params.put("userid",userid);
                    params.put("prepareId",prepareid);
                    Log.v("adad","asd"+String.valueOf(prepareid));
                    HttpUtil.post(Constant.IP + "api/v1/userComment/save", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // The dialog is dismissed before parsing, so it still closes if
                                // "status" is missing and a JSONException is thrown.
                                pDialog.dismiss();
                                boolean status = response.getBoolean("status");
                                if (status) {
                                    ToastUtil.showToast("评论成功");
                                    // After a successful comment, the user goes to the appointment
                                    // summary and this screen closes.
                                    startActivity(new Intent(context, AppointSumActivity.class));
                                    finish();
                                } else {
                                    // A server-side rejection shows the server's "errormsg" text.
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

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            pDialog.dismiss();
                        }
                    });
                }

            }
        });

        tv_gm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CustomerServiceActivity.class));
            }
        });

        // This button is visible only when payStatus is 1.
        tv_to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built with the static instance rather than context, and a new one
                // is created on each click.
                final ChooseDialog chooseDialog = new ChooseDialog(activity).builder();
                chooseDialog.setOnClickListenerSure(new ChooseDialog.OnClickDialogListenerSure() {

                    @Override
                    public void onClick(int viewID) {
                        // channel must be set before startPay, because startPay reads it. Clicks
                        // on any other id just close the dialog.
                        if (viewID == R.id.wechat_tv) {
                            channel = "wxpay";
                            startPay();
                        } else if (viewID == R.id.alipay_tv) {
                            channel = "alipay";
                            startPay();
                        }
                        chooseDialog.hide();
                    }
                });
                chooseDialog.show();
            }
        });

        // When commenting is not allowed, the box loses focusability. setFocusable(false) also
        // clears focusable-in-touch-mode, which setFocusable(true) does not restore; that is why
        // onClickComplete also calls setFocusableInTouchMode(true).
        et_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanComment){
                    ToastUtil.showToast("订单尚未完成不可点评");
                    et_comment.setFocusable(false);
                }else {
                    et_comment.setFocusable(true);
                }
            }
        });
    }

    /**
     * Has the signature of a layout click handler. It works only after setData has marked the
     * order as accepted, and it sends completeStatus=true together with the logged-in user number
     * and prepareid.
     */
    public void onClickComplete(View view){
        if (!isCanComplete) {
            ToastUtil.showToast("该订单尚未完成");
        }else {
            RequestParams params = new RequestParams();
            params.put("completeStatus",true);
            params.put("userid",getUserNo());
            params.put("id",prepareid);
            pDialog.show();
            HttpUtil.post(Constant.IP + "api/v1/prepare/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        // Dismissed before parsing, so a JSONException cannot leave the dialog
                        // open.
                        pDialog.dismiss();
                        boolean status = response.getBoolean("status");
                        if (status) {
                            ToastUtil.showToast("订单完成");
                            // The screen is updated in place rather than reloaded: the status
                            // text, the flag, the color, and a focused, editable comment box ready
                            // for input.
                            tv_iscomplete.setText("已完成");
                            et_comment.setFocusable(true);
                            et_comment.setFocusableInTouchMode(true);
                            et_comment.requestFocus();
                            et_comment.findFocus();
                            isCanComment=true;
                            tv_iscomplete.setTextColor(getResources().getColor(R.color.black));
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

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pDialog.dismiss();
                }
            });
        }
    }
    /**
     * Replaces the base behavior, which only finishes, so that this screen always returns to the
     * appointment summary.
     */
    @Override
    public void onClickFinsh(View view) {
        startActivity(new Intent(this, AppointSumActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 means a held key fires once. Returning true
        // consumes the event, so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            startActivity(new Intent(this, AppointSumActivity.class));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created during construction on the main thread, so it handles messages there. WXPAY_CODE
     * messages carry an Integer code where 0 means success. ALIPAY_CODE messages carry the result
     * map posted by startPay.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.WXPAY_CODE) {
                Integer code = (Integer) msg.obj;
                if(code == 0) {
                    finish();
                    ToastUtil.showToast("微信支付成功");
                } else {
                    ToastUtil.showToast("微信支付取消");
                }

            }
            //支付宝支付结果
            else if (msg.what == Constant.ALIPAY_CODE) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                // Only a resultStatus of "9000" counts as success. Every other status is reported
                // as a cancel.
                if (9000 == Integer.valueOf(map.get("resultStatus"))) {
                    finish();
                    ToastUtil.showToast("支付宝支付成功");
                }else {
                    ToastUtil.showToast("支付宝支付取消");
                }
            }
        }
    };

    /**
     * Requires apoointBean to be loaded. The amount sent is the price in yuan times 100, and the
     * server's reply decides which SDK runs.
     */
    public void startPay() {
        final AppointOrderBean prepare = apoointBean.getPrepare();
        if (prepare==null){
            ToastUtil.showToast("信息异常，请联系客服");
        }else {
            double actualMoney = prepare.getActualPrice();
            // An exact zero price stops the request with a toast.
            if (actualMoney==0){
                ToastUtil.showToast("金额为0");
            }else {
                // Converts yuan to an integer count of hundredths. For example, 12.5 coming out of
                // formatDouble2 becomes Math.round(1250.0), which is 1250.
                int amount = (int) Math.round(CommonUtil.formatDouble2(actualMoney) * 100);
                Map<String, Object> params = new HashMap<>();
                params.put("amount",amount);
                params.put("order_no", prepare.getOrderCode());
                params.put("channel", channel);
                // Uses a fresh client with a JSON body, unlike the HttpUtil form posts used
                // elsewhere in this class.
                AsyncHttpClient client = new AsyncHttpClient();
                try {
                    // The StringEntity constructor declares UnsupportedEncodingException, which is
                    // the exception caught at the end of this method.
                    client.post(this, Constant.IP +"api/v1/unitypay/bulidpay", new StringEntity(JSON.toJSONString(params)), "application/json", new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                Log.i("bulidpay",response.toString());
                                // A false status is ignored, and the user sees no message.
                                if (response.getBoolean("status")) {
                                    if ("wxpay".equals(channel)) {
                                        // For WeChat, "result" is an object holding the signed
                                        // request fields that are copied below.
                                        final JSONObject jsonObject = response.getJSONObject("result");
                                        // The SDK calls run on a pool thread. The WeChat outcome
                                        // does not return to this callback.
                                        ThreadPool.getThreadPool().addTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    IWXAPI api = WXAPIFactory.createWXAPI(context, jsonObject.optString("appid"));
                                                    api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
                                                    PayReq req = new PayReq();
                                                    req.appId = jsonObject.optString("appid");
                                                    req.partnerId = jsonObject.optString("partnerid");
                                                    req.prepayId = jsonObject.optString("prepayid");
                                                    req.nonceStr = jsonObject.optString("noncestr");
                                                    req.timeStamp = jsonObject.optString("timestamp");
                                                    req.packageValue = jsonObject.optString("package");
                                                    req.sign = jsonObject.optString("sign");
                                                    api.sendReq(req);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else if ("alipay".equals(channel)) {
                                        final String resultAli = response.getString("result");
                                        ThreadPool.getThreadPool().addTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                // PayTask is given MainActivity.activity rather than
                                                // this screen. payV2 blocks until the user finishes,
                                                // which is why it runs off the main thread. The
                                                // second argument, true, asks the SDK to show its
                                                // loading UI.
                                                PayTask alipay = new PayTask(MainActivity.activity);
                                                Map<String, String> result = alipay.payV2(resultAli, true);
                                                Message message = new Message();
                                                message.what = Constant.ALIPAY_CODE;
                                                message.obj = result;
                                                // Moves the result to the main thread, where handler
                                                // shows the outcome and finishes on success.
                                                handler.sendMessage(message);
                                            }
                                        });
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A transport failure only calls super, so the user sees no message here.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
