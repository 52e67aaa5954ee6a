/*
 * Shows a list of training vouchers fetched from the server and lets the user order the ones given
 * a non-zero quantity. onCreate builds the views, attaches an adapter over an empty list, starts
 * the asynchronous load and wires the buttons; the adapter is refilled when the reply arrives.
 * Confirming requires the agreement checkbox, collects the selected items from the adapter into a
 * JSON body and posts it. A successful order opens CreateOrderOKActivity with the returned order
 * code and the adapter's price. The inherited progress dialog covers both requests.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.HomeTrainAdapter;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.PracticeBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTrainActivity extends BaseActivity{


    private MyListView listview;
    /**
     * Starts empty; initData replaces it with the parsed server list and hands that to the
     * adapter.
     */
    private List<PracticeBean>practiceList;
    private HomeTrainAdapter homeTrainAdapter;
    /**
     * Public, so other code holding this activity, such as the adapter it is given to, can reach
     * these views.
     */
    public TextView total_tv,sum_tv,tv_confirm,tv_xieyi;
    private CheckBox cb_xieyi;
    private TextView tv_gm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_train);
        initView();
        // The adapter is attached before initData runs, so the list shows as empty until the reply
        // arrives instead of having no adapter.
        practiceList=new ArrayList<>();
        homeTrainAdapter=new HomeTrainAdapter(practiceList,this);
        listview.setAdapter(homeTrainAdapter);
        initData();
        initEvent();
    }


    private void initEvent() {
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement text, passing type 5 as the extra ProtocolActivity receives.
                startActivity(new Intent(context, ProtocolActivity.class).putExtra("type", 5));
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without the box checked no order is built; JSON errors from building the
                    // order are caught here and only printed.
                    if (cb_xieyi.isChecked()){
                        createOrder();
                    }else {
                        ToastUtil.showToast("请选择同意协议");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tv_gm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,CustomerServiceActivity.class));
            }
        });
    }

    /**
     * Quantities are read from the adapter's current list, which holds the user's edits, not from
     * practiceList.
     */
    private void createOrder() throws JSONException {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PreferenceUtils.getPrefString(context, "userNo", ""));
        JSONArray array=new JSONArray();
        for (int i=0;i<homeTrainAdapter.getCount();i++){
            // Items left at 0 are skipped; for example, three items with quantities 0, 2, 0 give
            // an array holding only the second, with practiceNumber 2.
            if (homeTrainAdapter.getList().get(i).getNubmer()!=0){
                JSONObject jobj = new JSONObject();
                jobj.put("id", homeTrainAdapter.getList().get(i).getId());
                jobj.put("practiceName", homeTrainAdapter.getList().get(i).getPracticeName());
                jobj.put("practiceNumber", homeTrainAdapter.getList().get(i).getNubmer());
                array.put(jobj);
                Log.v("id", ""+homeTrainAdapter.getList().get(i).getId());
                Log.v("practiceName", homeTrainAdapter.getList().get(i).getPracticeName());
                Log.v("practiceNumber", ""+homeTrainAdapter.getList().get(i).getNubmer());
            }
        }
        // The array is put in as a string, so the body carries result as a JSON-encoded string
        // field rather than a nested array.
        params.put("result", array.toString());

        // With nothing selected the user gets a toast and no request is sent.
        if (array.length()==0){
            ToastUtil.showToast("请选择需要购买的训练券");
        }else {
            Log.v("params", JSON.toJSONString(params));
            try {
                pDialog.show();
                // fastjson serializes the map, which is sent as raw UTF-8 bytes rather than form
                // fields; an encoding error is caught by the outer catch.
                HttpUtil.post(context, Constant.IP + "api/v1/practice/add", new ByteArrayEntity(JSON.toJSONString(params).getBytes("UTF-8")), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            pDialog.dismiss();
                            Log.v("homeTrain", "asd"+response.toString());
                            if (response.getBoolean("status")) {
                                ToastUtil.showToast("下单成功");
                                AppointOrderBean appointBean=new AppointOrderBean();
                                // The reply's result is the order code; the price comes from the
                                // adapter's local total, not from the server. Both travel in the
                                // appointOrder extra.
                                appointBean.setOrderCode(response.getString("result"));
                                appointBean.setActualPrice(homeTrainAdapter.getActualPrice());
                                startActivity(new Intent(context, CreateOrderOKActivity.class).putExtra("type", 1).putExtra("appointOrder",appointBean));
                            } else {
                                // When the status is false, the server's errormsg is shown as it
                                // stands.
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
                        if (errorResponse!=null) {
                            Log.v("faile", statusCode+errorResponse.toString());
                        }
                        else {
                            Log.v("faile", "" + statusCode);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        pDialog.dismiss();
                        if (responseString!=null) {
                            Log.v("faile", statusCode+responseString);
                        }
                        else {
                            Log.v("faile", "" + statusCode);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        listview= (MyListView) findViewById(R.id.listview);
        total_tv= (TextView) findViewById(R.id.total_tv);
        sum_tv= (TextView) findViewById(R.id.sum_tv);
        tv_confirm= (TextView) findViewById(R.id.tv_confirm);
        tv_xieyi= (TextView) findViewById(R.id.tv_xieyi);
        cb_xieyi= (CheckBox) findViewById(R.id.cb_xieyi);
        tv_gm= (TextView) findViewById(R.id.tv_gm);
    }

    private void initData(){
        // Dismissed in each callback below, whether the load succeeds or fails.
        pDialog.show();
        HttpUtil.get(Constant.IP + "api/v1/practice/get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    pDialog.dismiss();
                    // A false status with a body shows the server's errormsg, and the list stays
                    // as it was.
                    if (response!=null &&response.getBoolean("status")) {
                        // fastjson parses the result string as an array of PracticeBean; the new
                        // list replaces the adapter's, and notifyDataSetChanged redraws the rows.
                        practiceList=JSON.parseArray(response.getString("result"),PracticeBean.class);
                        homeTrainAdapter.setList(practiceList);
                        homeTrainAdapter.notifyDataSetChanged();
                    }
                    else if (response!=null) {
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
                // A JSON error body gets no toast here; only a missing body is reported as a
                // network failure.
                if (errorResponse==null) {
                    ToastUtil.showToast("联网失败，请检查网络");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pDialog.dismiss();
                ToastUtil.showToast("联网失败，请检查网络");
            }
        });
    }



}
