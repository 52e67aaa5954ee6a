/*
 * Base class for the app's screens. onCreate stores the context and activity references, builds
 * the progress dialog that subclasses show around requests, and builds a share URL from the stored
 * user number. It also provides navigation back to MainActivity, a document picker, and checks on
 * the suffix of the global user bean's status string.
 */
package com.mitaro.kangfulu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.DialogLogin;

public class BaseActivity extends Activity {
    public Context context;
    public Activity activity;
    public ProgressDialog pDialog;
    public String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        activity=BaseActivity.this;
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("正在请求数据，请稍后");
        // Built once at creation, so a user number saved later is not reflected until the activity
        // is recreated.
        shareUrl = Constant.IP + "api/v1/user/share" + "?isuserid=" + PreferenceUtils.getPrefString(this, "userNo", "");
        Log.v("big_s",getScreenWidth()+"==="+PreferenceUtils.getPrefString(this, "userNo", ""));
        Log.v("big_s",""+getWindowManager().getDefaultDisplay().getWidth());
    }

    public void onClickFinsh(View view) {
        finish();
    }

    public void goToMy() {
         Intent intent = new Intent( context, MainActivity.class);
        intent.putExtra("type",1);
        // CLEAR_TOP finishes every activity above an existing MainActivity. The "type" 1 extra is
        // what sets this method apart from goToMain.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void goToMain() {
        Intent intent = new Intent( this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Called on an upload thread when an upload throws: closes the dialog and tells the user, so
     * the form can be submitted again.
     */
    public void upLoadFailed() {
        // Posted to the UI thread because the caller runs on an upload thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
                ToastUtil.showToast("上传失败，请检查网络");
            }
        });
    }

    public void getFile(int requestCode){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        //selects openable content of any application/* type
        i.setType("application/*");
        // The chosen item is delivered to onActivityResult under requestCode.
        startActivityForResult(i, requestCode);
    }

    /**
     * Returns true when there is no user bean or when the status does not end in "0". For example,
     * "10" gives false and "11" gives true.
     */
    public boolean isTrueName(){
        if (Constant.bean==null) {
           return true;
        }
        if (!Constant.bean.getUserStatus().endsWith("0")) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when a bean exists and its status ends in "1".
     */
    public boolean isShowAppointXY(){
        if (Constant.bean==null) {
            return false;
        }
        if (!Constant.bean.getUserStatus().endsWith("1")) {
            return false;
        }

        return true;
    }

    /**
     * A status ending in 1, 2 or 5 can book an appointment. For example, "12" gives true and "3"
     * gives false.
     */
    public boolean isUserStatusCanAppoint(){
        if (Constant.bean==null) {
            return false;
        }
        if (Constant.bean.getUserStatus().endsWith("1")||
                Constant.bean.getUserStatus().endsWith("2")
                ||Constant.bean.getUserStatus().endsWith("5")) {
            return true;
        }

        return false;
    }

    public String getUserNo() {
        return PreferenceUtils.getPrefString(context, "userNo", "");
    }

    public void gotoLogin(){
        DialogLogin dialog =new DialogLogin(context);
        dialog.show();
    }

    /**
     * Always returns 180. The display width read on the first line is discarded.
     */
    public int getScreenWidth(){
        getWindowManager().getDefaultDisplay().getWidth();
        return 180;
    }
}
