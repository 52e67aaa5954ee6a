/*
 * Collects a real name and an ID-card number in an AlertDialog and submits them to the server's
 * user-modify endpoint as a real-name verification. The constructor only builds the dialog, so the
 * caller must call show() to display it. Tapping OK checks both fields, lower-cases the ID number
 * and starts an asynchronous POST. The dialog closes without waiting for the reply, and a
 * successful reply replaces the shared Constant.bean user with the returned record.
 */
package com.mitaro.kangfulu.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.callback.CerficateCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the toLowerCase call below, which uses the device's default locale
 * rather than an explicit one.
 */
@SuppressLint("DefaultLocale") public class DialogReprofile {

    private AlertDialog dialog;
    private Context context;
    private CerficateCallBack callBack;

    public CerficateCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CerficateCallBack callBack) {
        this.callBack = callBack;
    }

    public DialogReprofile(Context context) {
        this.context = context;
        showDialog();
    }

    /**
     * Builds the dialog but does not display it; the inflated fields are captured as finals so the
     * OK listener can read them when tapped.
     */
    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_reprofile, null);
        final EditText etName = (EditText) view.findViewById(R.id.et_true_name);
        final EditText etIDnum = (EditText) view.findViewById(R.id.et_idcard_num);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        RelativeLayout back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);

        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String idNum = etIDnum.getText().toString();
                // Name is checked before the ID number, so with both empty only the name toast
                // appears and the dialog stays open for correction.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("姓名不能为空");
                } else if (TextUtils.isEmpty(idNum)) {
                    ToastUtil.showToast("身份证号不能为空");
                } else {
                    // Only letters change: a trailing "X" check character becomes "x", and digits
                    // are untouched.
                    idNum = idNum.toLowerCase();
                    tureName(name, idNum);
                    // Dismisses right after the request starts; the outcome arrives later as a
                    // toast, after the dialog is already gone.
                    dialog.dismiss();
                }
            }
        });
        back_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing lets the custom layout fill the dialog without the default frame padding.
        dialog.setView(view, 0, 0, 0, 0);
    }

    public void show() {
        dialog.show();
    }

    /**
     * 修改姓名
     *
     * @param name
     * @param idcard
     */
    protected void tureName(String name, String idcard) {
        RequestParams params = new RequestParams();
        // The user id comes from the "userNo" preference and is sent as an empty string if it was
        // never stored.
        params.put("userid", PreferenceUtils.getPrefString(context, "userNo", ""));
        params.put("realname", name);
        params.put("idcard", idcard);
        params.put("userStatus", "1");
        HttpUtil.post(Constant.IP + "api/v1/user/modify", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A JSONException, such as a missing "status" or "errormsg" key, is only logged
                // and produces no toast.
                try {
                    if (response.getBoolean("status")) {
                        ToastUtil.showToast("实名认证成功");
                        // On success the parsed "result" object overwrites the app-wide user held
                        // in Constant.bean.
                        Constant.bean = JSON.parseObject(response.getString("result"), UserBean.class);
                    } else {
                        ToastUtil.showToast(response.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
