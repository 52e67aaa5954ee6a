/*
 * Shows a newly created appointment order, lets the user lower its price with gold beans, a coupon
 * and, for orders of type "2", home-training vouchers, and then takes payment through WeChat Pay
 * or Alipay. Each discount change is sent to the server's modifyDiscount endpoint, which returns
 * the new payable amount. For each discount the activity keeps a pending value and a committed
 * value, so a change the server rejects does not disturb the other two. Paying first commits the
 * discounts with modifyPrice. If money is still owed it asks for a channel and calls the bulidpay
 * endpoint; if not, it marks the order as done. SDK results come back to the main thread through
 * the handler, which calls paySuccess.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.UserCoupounBean;
import com.mitaro.kangfulu.callback.NumCallBack;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ThreadPool;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.ChooseDialog;
import com.mitaro.kangfulu.views.DialogInputNum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderOKActivity extends BaseActivity{

    private TextView tv_ordernum;
    private TextView tv_paymoney;
    private TextView tv_xieyi;
    private TextView tv_canuse_point;
    private CheckBox cb_xieyi;
    private EditText et_point_num;
    private TextView tv_select_coupouns;
    private TextView tv_actual_money;
    private AppointOrderBean appointOrderBean;
    private DialogInputNum dialogInput;
    private TextView tv_Coupouns;
    /**
     * Gold beans most recently entered in the dialog. This value becomes beanNum_OLD only after
     * the server accepts it in getActualMoney(1).
     */
    private long beanNum;
    /**
     * Gold bean count the server last accepted. It fills the gold slot whenever a different
     * discount is being changed, and 0 means none.
     */
    protected long beanNum_OLD;

    private LinearLayout ll_pay;
    /**
     * Coupon id returned by MyCounpounsActivity, with -1 meaning no coupon. It is reset to -1 when
     * the server rejects the coupon.
     */
    private int coupounId=-1;
    /**
     * Coupon id the server last accepted. It stays -1 until a coupon has been accepted.
     */
    private int coupounId_OLD=-1;
    private double coupounPrice;

    private TextView tv_discount_point;
    private TextView tv_coupon_discount;
    private TextView tv_discount_trains;

    private EditText et_select_trains;
    private LinearLayout ll_trains;
    /**
     * Training voucher count most recently entered. It is committed to trainNum_OLD only after
     * getActualMoney(3) succeeds.
     */
    private long trainNum;
    private long trainNum_OLD;
    private TextView tv_trains;
    protected long discountTrain;

    /**
     * Payment channel sent to bulidpay, either "wxpay" or "alipay". The two pay rows and the
     * channel dialog overwrite it, and startPay's callback reads it again when the response
     * arrives.
     */
    private String channel = "wxpay";

    /**
     * Flow flag from the intent extra "type". Value 1 hides the discount section, sends the pay
     * button straight to the channel dialog and routes success to goToMy. payForBefore also
     * compares this field with 2 and 3.
     */
    private int type;
    /**
     * Amount to charge. It starts as the order's actual price, is replaced by the server's
     * actualPrice after each accepted discount, and is what startPay receives.
     */
    private double actulaPay;//实际付费金额

    protected UserCoupounBean userBaseBean;
/**
 * Static handle to the most recently created instance. The channel dialogs are built with it.
 */
public static CreateOrderOKActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_order_ok);
        activity = this;

        // Order matters here: initData and initEvent use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tv_ordernum = (TextView)findViewById(R.id.tv_ordernum);
        tv_paymoney = (TextView)findViewById(R.id.tv_paymoney);
        tv_xieyi = (TextView)findViewById(R.id.tv_xieyi);
        tv_canuse_point = (TextView)findViewById(R.id.tv_canuse_point);
        cb_xieyi = (CheckBox)findViewById(R.id.cb_xieyi);
        et_point_num = (EditText)findViewById(R.id.et_point_num);
        tv_select_coupouns = (TextView)findViewById(R.id.tv_select_coupouns);
        tv_actual_money = (TextView)findViewById(R.id.tv_actual_money);

        tv_Coupouns = (TextView)findViewById(R.id.tv_Coupouns);
        tv_trains = (TextView)findViewById(R.id.tv_trains);

        tv_discount_point = (TextView)findViewById(R.id.tv_discount_point);
        tv_coupon_discount = (TextView)findViewById(R.id.tv_coupon_discount);
        tv_discount_trains = (TextView)findViewById(R.id.tv_discount_trains);

        et_select_trains = (EditText)findViewById(R.id.et_select_trains);
        ll_trains = (LinearLayout)findViewById(R.id.ll_trains);
        ll_pay = (LinearLayout)findViewById(R.id.ll_pay);
        // The bean picker and the voucher picker share one input dialog. Each time it opens, its
        // text and callback are replaced.
        dialogInput = new DialogInputNum(context);
        // The two rows act as a radio pair: tapping one sets channel and swaps both check icons.
        findViewById(R.id.wechat_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel = "wxpay";
                ((ImageView)findViewById(R.id.wechat_choose_iv)).setImageResource(R.drawable.pay_choose);
                ((ImageView)findViewById(R.id.alipay_choose_iv)).setImageResource(R.drawable.pay_no_choose);
            }
        });
        findViewById(R.id.alipay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel = "alipay";
                ((ImageView)findViewById(R.id.wechat_choose_iv)).setImageResource(R.drawable.pay_no_choose);
                ((ImageView)findViewById(R.id.alipay_choose_iv)).setImageResource(R.drawable.pay_choose);
            }
        });
    }

    private void initData() {
        // Defaults to 0 when the extra is absent, and 0 follows the same path as any flow other
        // than 1.
        type = getIntent().getIntExtra("type",0);
        if(type == 1){
            ll_pay.setVisibility(View.GONE);
        }else{
            ll_pay.setVisibility(View.VISIBLE);
        }

        // Precondition: the intent must carry "appointOrder", because actulaPay and the type check
        // below read it outside the null check.
        appointOrderBean = (AppointOrderBean) getIntent().getSerializableExtra("appointOrder");
        if(appointOrderBean!=null){
            tv_ordernum.setText(appointOrderBean.getOrderCode());//订单号
            tv_paymoney.setText(CommonUtil.formatDouble2(appointOrderBean.getActualPrice())+"元");//订单金额：
            tv_actual_money.setText(CommonUtil.formatDouble2(appointOrderBean.getActualPrice())+"元");//实际支付费用：
        }
        actulaPay = appointOrderBean.getActualPrice();
        // Only orders whose type is the string "2" show the training-voucher row and its discount
        // line.
        if("2".equals(appointOrderBean.getType())){
            tv_trains.setVisibility(View.VISIBLE);
            ll_trains.setVisibility(View.VISIBLE);
            tv_discount_trains.setVisibility(View.VISIBLE);
        }else{
            tv_trains.setVisibility(View.GONE);
            ll_trains.setVisibility(View.GONE);
            tv_discount_trains.setVisibility(View.GONE);
        }
        // The balances load asynchronously. Until they arrive, userBaseBean is null and both input
        // dialogs accept any count.
        getBaseData();
    }
    /**
     * Loads the user's discount balances. Only the first list entry is used. A false status, an
     * empty list or a JSON error leaves the labels and the input caps unset.
     */
    private void getBaseData() {
        HttpUtil.get(Constant.IP + "api/v1/user/getRate?userid="
                + PreferenceUtils.getPrefString(context, "userNo", ""),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getBoolean("status")) {
                                List<UserCoupounBean> list = JSON.parseArray(
                                        response.getString("result"), UserCoupounBean.class);
                                if (list != null && list.size() > 0) {
                                    userBaseBean = list.get(0);
                                    setCouspounData(userBaseBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    protected void setCouspounData(UserCoupounBean userBaseBean) {
        tv_canuse_point.setText(userBaseBean.getGold()+"豆可用");
        tv_Coupouns.setText(userBaseBean.getCouponNumber()+"张优惠券");
        tv_trains.setText(userBaseBean.getTrainNumbe()+"次居家训练券");

    }

    private void initEvent() {
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,ProtocolActivity.class).putExtra("type", 10));
            }
        });
        // The coupon picker's result arrives in onActivityResult under COUPOUN_CODE.
        tv_select_coupouns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context,MyCounpounsActivity.class),COUPOUN_CODE);
            }
        });
        // This field is filled only through the dialog. Its text is rewritten only after the
        // server accepts the value.
        et_point_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        et_select_trains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTrain();
            }
        });
        tv_trains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,HomeTrainActivity.class));

            }
        });
    }

    /**
     * Caps the voucher count at the user's balance. An accepted count becomes the pending trainNum
     * and is priced as discount kind 3. For example, with a balance of 2, entering 3 shows a toast
     * and changes nothing.
     */
    protected void showDialogTrain() {
        dialogInput.show();
        dialogInput.setStr(et_select_trains.getText().toString());
        dialogInput.setCallBack(new NumCallBack() {

            @Override
            public void getNum(long num) {
                if (userBaseBean != null
                        && userBaseBean.getTrainNumbe() < num) {
                    ToastUtil.showToast("没有更多的训练券了");
                } else {
                    trainNum = num;
                    getActualMoney(3);
                }

            }
        });

    }

    /**
     * Caps the bean count at the user's gold balance. With a balance of 500, entering 200 sets
     * beanNum to 200 and calls getActualMoney(1), while entering 600 only shows a toast.
     */
    private void showDialog() {
        dialogInput.show();
        dialogInput.setStr(et_point_num.getText().toString());
        dialogInput.setCallBack(new NumCallBack() {

            @Override
            public void getNum(long num) {
                if (userBaseBean != null
                        && userBaseBean.getGold() < num) {
                    ToastUtil.showToast("没有更多的点点豆了");
                } else {
                    beanNum = num;
                    getActualMoney(1);
                }

            }
        });

    }

    /**
     * Asks the server to reprice the order with one changed discount. The parameter (1 beans, 2
     * coupon, 3 vouchers) shadows the type field and picks which slot sends its pending value; the
     * other two slots send their committed _OLD values. For example, with 100 beans committed and
     * coupon 7 just picked, kind 2 sends couponid 7, gold 100 and useNumber trainNum_OLD.
     */
    public void getActualMoney(final int type){
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("isuserid",getUserNo());

        // Always sends the original order price, so the server recomputes all discounts from
        // scratch instead of stacking them on the previous result.
        params.put("actualPrice",appointOrderBean.getActualPrice());
        if(type ==2) {
            params.put("couponid", coupounId);
            Log.v("big_s", coupounId+"coupounId");
        }else {
            params.put("couponid", coupounId_OLD);
            Log.v("big_s", coupounId_OLD+"coupounId");
        }

        if(type ==3) {
            params.put("useNumber", trainNum);
            Log.v("big_s", trainNum+"trainNum");
        }else {
            params.put("useNumber", trainNum_OLD);
            Log.v("big_s", trainNum_OLD+"trainNum");
        }

        if(type ==1) {
            params.put("gold", beanNum);
            Log.v("big_s", beanNum+"gold");
        }else {
            params.put("gold", beanNum_OLD);
            Log.v("big_s", beanNum_OLD+"gold");
        }



        HttpUtil.post(Constant.IP + "api/v1/prepare/modifyDiscount", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                pDialog.dismiss();
                Log.v("big_s",""+response.toString());
                try {
                    if(response.getBoolean("status")){
                        JSONObject jobj = new JSONObject(response.getString("result"));
                        // On success the new payable amount replaces actulaPay, and the three
                        // discount labels are refreshed from the response.
                        actulaPay = CommonUtil.formatDouble2(jobj.getDouble("actualPrice"));
                        tv_actual_money.setText(actulaPay+"元");//实际支付费用：
                        double discountCoupon = jobj.getDouble("discountCoupon");
                        double discountGold = jobj.getDouble("discountGold");

                        double discountUse = jobj.getDouble("discountUse");

                        tv_discount_point.setText("抵"+discountGold+"元");
                        tv_coupon_discount.setText("抵"+discountCoupon+"元");
                        tv_discount_trains.setText("抵"+discountUse+"元");
                        // Committing the pending value only at this point keeps a rejected change
                        // out of later requests.
                        if(type == 1) {
                            et_point_num.setText("" + beanNum);
                            beanNum_OLD = beanNum;
                        }else if(type ==2){
                            coupounId_OLD = coupounId;
                        }else if(type ==3){
                            et_select_trains.setText("" + trainNum);
                            trainNum_OLD = trainNum;
                        }
                    }else {
                        // A rejected coupon is cleared. A rejected bean or voucher count stays in
                        // beanNum or trainNum, but requests for other kinds keep sending the _OLD
                        // values.
                        if(type ==2) {
                            coupounId = -1;
                        }else if(type ==1) {

                        }
                        ToastUtil.showToast(response.getString("errormsg"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A network failure only hides the progress dialog, leaving pending and committed
            // values unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                pDialog.dismiss();

            }
        });
    }
    /**
     * Requires the agreement box to be ticked. Flow 1 skips modifyPrice and charges actulaPay as
     * soon as a channel is picked. Other flows first commit the discounts in payForBefore.
     */
    public void onClickPay(View view) {
        if(cb_xieyi.isChecked()) {
            if(type ==1){
                // Picking a channel here overrides the row selection. Any other id only closes the
                // dialog.
                final ChooseDialog chooseDialog = new ChooseDialog(activity).builder();
                chooseDialog.setOnClickListenerSure(new ChooseDialog.OnClickDialogListenerSure() {
                    @Override
                    public void onClick(int id) {
                        if(id == R.id.wechat_tv){
                            channel = "wxpay";
                            startPay(actulaPay);
                        }else if(id == R.id.alipay_tv){
                            channel = "alipay";
                            startPay(actulaPay);
                        }
                        chooseDialog.hide();
                    }
                });
                chooseDialog.show();
            }else{
                //走支付流程
                payForBefore();
            }
        }else{
            ToastUtil.showToast("请选择协议");
        }
    }

    /**
     * Sends the same discount set as getActualMoney, plus orderCode, to modifyPrice. Here type is
     * the activity's flow flag, not a discount kind. Because flow 1 never reaches this method,
     * gold is always taken from beanNum_OLD.
     */
    private void payForBefore() {
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("isuserid",getUserNo());

        params.put("actualPrice",appointOrderBean.getActualPrice());
        if(type ==2) {
            params.put("couponid", coupounId);
            Log.v("big_s", coupounId+"coupounId");
        }else {
            params.put("couponid", coupounId_OLD);
            Log.v("big_s", coupounId_OLD+"coupounId");
        }

        if(type ==3) {
            params.put("useNumber", trainNum);
            Log.v("big_s", trainNum+"trainNum");
        }else {
            params.put("useNumber", trainNum_OLD);
            Log.v("big_s", trainNum_OLD+"trainNum");
        }

        if(type ==1) {
            params.put("gold", beanNum);
            Log.v("big_s", beanNum+"gold");
        }else {
            params.put("gold", beanNum_OLD);
            Log.v("big_s", beanNum_OLD+"gold");
        }

        params.put("orderCode",appointOrderBean.getOrderCode());

        HttpUtil.post(Constant.IP + "api/v1/prepare/modifyPrice", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                pDialog.dismiss();
                Log.v("big_s",""+response.toString());
                try {
                    // A false status only dismisses the progress dialog, with no toast, and the
                    // user stays on this screen.
                    if(response.getBoolean("status")){

                        //判断是否走支付
                        if(actulaPay>0) {
                            final ChooseDialog chooseDialog = new ChooseDialog(activity).builder();
                            chooseDialog.setOnClickListenerSure(new ChooseDialog.OnClickDialogListenerSure() {
                                @Override
                                public void onClick(int id) {
                                    if(id == R.id.wechat_tv){
                                        channel = "wxpay";
                                        startPay(actulaPay);
                                    }else if(id == R.id.alipay_tv){
                                        channel = "alipay";
                                        startPay(actulaPay);
                                    }
                                    chooseDialog.hide();
                                }
                            });
                            chooseDialog.show();
                        }else{
                            //走下单
                            goToAppointSum();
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
        });
    }
    /**
     * Used when nothing is left to pay. It marks the order through updateOrderStatus, then opens
     * the order's detail page and closes this screen. A false status keeps the user here.
     */
    private void goToAppointSum() {
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("orderCode",appointOrderBean.getOrderCode());
        HttpUtil.post(Constant.IP + "api/v1/prepare/updateOrderStatus", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                pDialog.dismiss();
                Log.v("big_s",response.toString());
                try {
                    if(response.getBoolean("status")){

                        startActivity(new Intent(context, AppointOrderDetailActivity.class).putExtra("orderCode", appointOrderBean.getOrderCode()));
                        finish();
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
    /**
     * Request code that matches the coupon picker's result in onActivityResult.
     */
    private Integer COUPOUN_CODE = 4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == COUPOUN_CODE){
            if(data!=null){
                coupounId = data.getIntExtra("id",-1);
                coupounPrice = data.getDoubleExtra("price",0.00);

            }else{
                coupounId = -1;
                coupounPrice = 0.00;
            }
            getActualMoney(2);
        }
    }

    /**
     * Creates a payment through bulidpay and hands the server's reply to the SDK for the selected
     * channel. The JSON body carries the amount in cents, the order number and the channel.
     */
    public void startPay(Double actualMoney){
        // Converts to cents by rounding. A product such as 1989.9999… becomes 1990, where a plain
        // cast would give 1989, and 12.5 yuan gives 1250.
        int amount = (int) Math.round(CommonUtil.formatDouble2(actualMoney) * 100);
        Log.i("amount",amount+" ");

        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);//单位为分
        params.put("order_no", appointOrderBean.getOrderCode());//订单号
        params.put("channel",channel);//支付渠道
        AsyncHttpClient client = new AsyncHttpClient();
        try{
            client.post(this, Constant.IP + "api/v1/unitypay/bulidpay",
                    new StringEntity(JSON.toJSONString(params)), "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                Log.i("bulidpay",response.toString());
                                if(response.getBoolean("status")){

                                    // channel is read when the response arrives, so it holds
                                    // whichever option was selected last.
                                    if("wxpay".equals(channel)){

                                        final JSONObject jsonObject = response.getJSONObject("result");
                                        // The WeChat request fields come from the server's result
                                        // object, and a missing key becomes an empty string
                                        // through optString. The request is built and sent on a
                                        // pool thread.
                                        ThreadPool.getThreadPool().addTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final IWXAPI api = WXAPIFactory.createWXAPI(context,jsonObject.optString("appid"));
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

                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                    }else  if("alipay".equals(channel)){
                                        final String resultAli = response.getString("result");

                                        // payV2 blocks until the Alipay flow ends, so it runs off
                                        // the main thread. Its result map is posted to handler
                                        // under ALIPAY_CODE. The PayTask uses MainActivity's
                                        // static activity as its host.
                                        ThreadPool.getThreadPool().addTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(MainActivity.activity);
                                                Map<String, String> result = alipay.payV2(resultAli, true);
                                                Message message = new Message();
                                                message.what = Constant.ALIPAY_CODE;
                                                message.obj = result;
                                                handler.sendMessage(message);
                                            }
                                        });

                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Failure is only passed to the superclass. No progress dialog was shown
                        // for this call, so none needs dismissing.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });



        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there and SDK results
     * can update views and start activities. WXPAY_CODE messages carry an Integer, where 0 counts
     * as success. ALIPAY_CODE messages carry payV2's result map.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == Constant.WXPAY_CODE){
                Integer code = (Integer)msg.obj;
           if(code==0){   //成功
                paySuccess();
              ToastUtil.showToast("微信支付成功");
           }else{  //失败
               ToastUtil.showToast("微信支付取消");
           }
            }else if(msg.what == Constant.ALIPAY_CODE){
                Map<String,String> resultAli = (Map<String,String>)msg.obj;
                String resultStatus = resultAli.get("resultStatus");
                // resultStatus is parsed as an int. 9000 is the only value treated as success, and
                // anything else shows the cancel toast.
                if (9000 == Integer.valueOf(resultStatus)) {
                    paySuccess();
                    ToastUtil.showToast("支付宝支付成功");
                }else{
                    ToastUtil.showToast("支付宝支付取消");
                }
            }
        }
    };

    /**
     * Flow 1 goes to goToMy. Other flows open the order's detail page but, unlike goToAppointSum,
     * leave this screen open.
     */
    public void paySuccess() {
        if(type == 1){
               goToMy();
        }else{
               startActivity(new Intent(context, AppointOrderDetailActivity.class).putExtra("orderCode", appointOrderBean.getOrderCode()));
        }

    }
}
