/*
 * Lets a user edit and resubmit their profile: name, sex, age, ID number, address, hospital,
 * department, introduction, bank account, doctor level, illness labels, service types and four
 * images plus an optional document. On creation it loads the user record into the shared
 * Constant.bean and fills the form from it. It also fetches the label list and the level list to
 * mark the user's current choices. Picked images are scaled and written to local files. Confirming
 * first uploads those files to OSS on a worker thread, then a main-thread handler posts the whole
 * form together with the resulting OSS urls.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ChangePwdActivity;
import com.mitaro.kangfulu.adapter.SickTypeAdapter;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.bean.UserDetailsBean;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.callback.DoctorTypeCallback;
import com.mitaro.kangfulu.utils.BitmapUtils;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;
import com.mitaro.kangfulu.views.DialogShowMsg;
import com.mitaro.kangfulu.views.DoctorTypePop;
import com.mitaro.kangfulu.views.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in the fields below and in the static Constant.bean. setData reads
 * Constant.bean when the user record arrives, and confirm reads it again for the user status.
 * Views must be bound by initView before any network callback touches them.
 */
public class SpePersonalChangeActivity extends BaseActivity {

    /**
     * Holds this activity, so dialogs, preferences and intents inside anonymous listeners get a
     * Context without an outer-class reference.
     */
    private Context context;

    private EditText et_truename, et_sex, et_age, et_idcard;
    private EditText et_common_address, et_department, et_medical_institution;
    private EditText et_introduce, et_account;
    private MyGridView gv_sicktype;
    private Button bt_confirm;
    private ImageView iv_avatar, iv_idcard, iv_zhichen, iv_shenfenzheng;
    private TextView tv_doctor_type, tv_word_up, tv_home, tv_yuannei_kangfu, tv_yuannei_zhenduan, tv_change_pwd;
    /**
     * Service-type toggles matching the type codes 2, 1 and 0 in that order; setData seeds them
     * from the user record, and confirm turns them back into codes.
     */
    private boolean isHome, isAreaHosipital, isCityHosipital;
    /**
     * Kept between clicks so a level popup that is still showing is reused rather than built
     * again.
     */
    protected DoctorTypePop pop;
    /**
     * Level id sent as levelId; it stays -1 until the level list resolves the user's level or the
     * user picks one in the popup.
     */
    private int doctorTypeId = -1;

    /**
     * Output file for whichever image is being picked, not only the avatar; showPhont makes a
     * fresh one for each pick, so paths saved from earlier picks keep pointing to their own files.
     */
    private File picFileAvatar;
    private File picFileZhichen;
    private static String tag = "SpePersonalChangeActivity";
    // local paths of the picked files and the OSS urls they were uploaded to
    private String wordpath, pathAvatar, pathZhichen, pathIdCard, pathShenFenzheng, ossPathAvatar, ossZhichen, ossIdCard, ossShenfenzheng, ossFileUrl;
    // which image is being picked: 1 avatar, 2 zhichen, 3 id card, 4 shenfenzheng
    private int iv_type = 0;
    private SickTypeAdapter sickLabelAdapter;
    private DialogShowMsg dialogShowMsg;
    /**
     * Index 0 is the synthetic entry added in setData; the fetched labels follow it in server
     * order.
     */
    private List<LabelBean> listLable;
    /**
     * Type of the chosen level: -1 means none yet, 2 blocks the home and in-hospital rehab
     * toggles, and 1 blocks the in-hospital diagnosis toggle.
     */
    private int doctorTypeFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spe_personal_register);
        context = this;
        // Order matters: initData starts requests whose callbacks write into the views bound here,
        // and initEvent attaches listeners to those same views.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        et_truename = (EditText) findViewById(R.id.et_truename);
        et_sex = (EditText) findViewById(R.id.et_sex);
        et_age = (EditText) findViewById(R.id.et_age);
        et_truename = (EditText) findViewById(R.id.et_truename);
        et_idcard = (EditText) findViewById(R.id.et_idcard);

        et_common_address = (EditText) findViewById(R.id.et_common_address);
        et_department = (EditText) findViewById(R.id.et_department);
        et_medical_institution = (EditText) findViewById(R.id.et_medical_institution);

        et_introduce = (EditText) findViewById(R.id.et_introduce);

        gv_sicktype = (MyGridView) findViewById(R.id.gv_sicktype);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
        iv_zhichen = (ImageView) findViewById(R.id.iv_zhichen);
        iv_shenfenzheng = (ImageView) findViewById(R.id.iv_shenfenzheng);

        tv_doctor_type = (TextView) findViewById(R.id.tv_doctor_type);
        tv_word_up = (TextView) findViewById(R.id.tv_word_up);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_yuannei_kangfu = (TextView) findViewById(R.id.tv_yuannei_kangfu);
        tv_yuannei_zhenduan = (TextView) findViewById(R.id.tv_yuannei_zhenduan);
        tv_change_pwd = (TextView) findViewById(R.id.tv_change_pwd);

        et_account = (EditText) findViewById(R.id.et_account);
    }

    private void initData() {
        dialogShowMsg = new DialogShowMsg(context);
        initLable();
        getUserInfo();
    }

    private void initLable() {
    }

    /**
     * Fetches the current user by the userNo stored in preferences; the progress dialog stays up
     * until a success or failure callback closes it.
     */
    private void getUserInfo() {
        pDialog.show();
        HttpUtil.get(Constant.IP + "api/v1/user/" + PreferenceUtils.getPrefString(context, "userNo", ""), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Dismissed first so that a missing status or result key, which throws
                    // JSONException, does not leave the dialog on screen.
                    pDialog.dismiss();
                    if (response.getBoolean("status") && !response.isNull("result")) {
                        Log.v(tag, response.toString());
                        // Stored in the static Constant.bean so setData, the label marking and
                        // confirm can all read the same user record.
                        Constant.bean = JSON.parseObject(response.getString("result"), UserBean.class);
                        setData();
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

    /**
     * Fills the form from Constant.bean, so it must only run after getUserInfo has stored a parsed
     * record there.
     */
    protected void setData() {
        if (!TextUtils.isEmpty(Constant.bean.getRealname())) {
            et_truename.setText(Constant.bean.getRealname());
            // A name the server already has is shown read-only; only an empty name can be typed
            // in. The ID number below follows the same rule.
            et_truename.setFocusable(false);
        } else {
            et_truename.setFocusable(true);
        }
        if (!TextUtils.isEmpty(Constant.bean.getSex())) {
            et_sex.setText(Constant.bean.getSex());
        }
        // Always set: the string concatenation turns the age value into text, so even an age of 0
        // shows as "0".
        et_age.setText("" + Constant.bean.getAge());
        if (!TextUtils.isEmpty(Constant.bean.getIdcard())) {
            et_idcard.setText(Constant.bean.getIdcard());
            et_idcard.setFocusable(false);
        } else {
            et_idcard.setFocusable(true);
        }
        if (!TextUtils.isEmpty(Constant.bean.getAddress())) {
            et_common_address.setText(Constant.bean.getAddress());
        }
        if (!TextUtils.isEmpty(Constant.bean.getAvatar())) {
            ImageLoader.getInstance().displayImage(Constant.bean.getAvatar(), iv_avatar);
        }

        UserDetailsBean userDetailsBean = Constant.bean.getDetails();
        if (userDetailsBean != null) {
            if (!TextUtils.isEmpty(userDetailsBean.getHospitalName())) {
                et_medical_institution.setText(userDetailsBean.getHospitalName());
            }
            if (!TextUtils.isEmpty(userDetailsBean.getIntroduce())) {
                et_introduce.setText(userDetailsBean.getIntroduce());
            }

            if (!TextUtils.isEmpty(userDetailsBean.getWorkUrl())) {
                // workUrl is shown in iv_zhichen and titleUrl in iv_idcard; confirm posts
                // ossZhichen as workUrl and ossIdCard as titleUrl, so both directions use the same
                // pairing.
                ImageLoader.getInstance().displayImage(userDetailsBean.getWorkUrl(), iv_zhichen);
            }
            if (!TextUtils.isEmpty(userDetailsBean.getTitleUrl())) {
                ImageLoader.getInstance().displayImage(userDetailsBean.getTitleUrl(), iv_idcard);
            }

            if (!TextUtils.isEmpty(userDetailsBean.getIdentityUrl())) {
                ImageLoader.getInstance().displayImage(userDetailsBean.getIdentityUrl(), iv_shenfenzheng);
            }

            if (!TextUtils.isEmpty(userDetailsBean.getBankAccount())) {
                et_account.setText(userDetailsBean.getBankAccount());
            }
            // Set without an empty check, unlike the fields above, so the department field always
            // takes the server value.
            et_department.setText(userDetailsBean.getDepartment());

            // resolve the level id into its name and doctor type
            getDoctorData(userDetailsBean);

        }

        // the first label is the "select all" entry
        listLable = new ArrayList<>();
        // The list is rebuilt on each setData call, so labels marked earlier are discarded before
        // the fetch below appends fresh ones.
        listLable.add(new LabelBean("\u5168\u90e8"));
        sickLabelAdapter = new SickTypeAdapter(context, listLable);
        gv_sicktype.setAdapter(sickLabelAdapter);
        // Runs asynchronously, so the grid shows only the first entry until this request returns;
        // it has no failure handler, so on failure only that entry stays.
        HttpUtil.get(Constant.IP + "api/v1/lable/getByType?type=0", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.v("sickLabelAdapter", response.toString());
                    if (response != null && response.getBoolean("status")) {
                        List<LabelBean> listLabelTemp = JSON.parseArray(response.getString("result"), LabelBean.class);

                        if (listLabelTemp != null && listLabelTemp.size() > 0) {
                            listLable.addAll(listLabelTemp);
                            sickLabelAdapter.setList(listLable);
                            sickLabelAdapter.notifyDataSetChanged();
                            // mark the labels the user already has
                            if (Constant.bean.getLable() != null && Constant.bean.getLable().size() > 0) {
                                Log.i("big_s", "begin_for");
                                for (int j = 0; j < listLable.size(); j++) {
                                    // The id is turned into its decimal string and compared with
                                    // String.equals, so it matches only String entries of the same
                                    // text; for example id 7 matches "7" but not an Integer 7.
                                    String id = "" + listLable.get(j).getId();
                                    for (int i = 0; i < Constant.bean.getLable().size(); i++) {
                                        Log.i("big_s", id + "==" + Constant.bean.getLable().get(i) + "" + id.equals(Constant.bean.getLable().get(i)));
                                        if (id.equals(Constant.bean.getLable().get(i))) {
                                            listLable.get(j).setSelect(true);
                                            Log.i("big_s", "out_in" + listLable.get(j).getLableName());
                                        }
                                    }
                                }
                            }
                            sickLabelAdapter.setList(listLable);
                            sickLabelAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The stored type is split on "-"; for example "2-0" turns on home and in-hospital
        // diagnosis and leaves in-hospital rehab off.
        String type = Constant.bean.getType();
        if (!TextUtils.isEmpty(Constant.bean.getType())) {
            String[] typeArr = type.split("-");
            for (int i = 0; i < typeArr.length; i++) {
                if (!TextUtils.isEmpty(typeArr[i])) {
                    if (typeArr[i].equals("2")) {
                        // Each code flips its flag rather than setting it, so with the flags
                        // starting false, one occurrence turns an option on and a second one turns
                        // it back off.
                        if (isHome) {
                            isHome = false;
                        } else {
                            isHome = true;
                        }
                        flushTextView(tv_home, isHome);
                    } else if (typeArr[i].equals("1")) {
                        if (isAreaHosipital) {
                            isAreaHosipital = false;
                        } else {
                            isAreaHosipital = true;
                        }
                        flushTextView(tv_yuannei_kangfu, isAreaHosipital);
                    } else if (typeArr[i].equals("0")) {
                        if (isCityHosipital) {
                            isCityHosipital = false;
                        } else {
                            isCityHosipital = true;
                        }
                        flushTextView(tv_yuannei_zhenduan, isCityHosipital);
                    }
                }
            }
        }

    }

    /**
     * Fetches the full level list and passes it on together with the user's details, so the stored
     * level id can be turned into a name and a type.
     */
    private void getDoctorData(final UserDetailsBean userDetailsBean) {
        HttpUtil.get(Constant.IP + "api/v1/level/get", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response != null && response.getBoolean("status")) {
                        // Nothing happens when the list is empty or status is false, so
                        // tv_doctor_type keeps its layout text and doctorTypeFlag stays -1.
                        List<DoctorTypeBean> listDoctorType = JSON.parseArray(response.getString("result"), DoctorTypeBean.class);
                        if (listDoctorType != null && listDoctorType.size() != 0) {
                            setDoctorTypeData(listDoctorType, userDetailsBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Linear scan for the entry whose id equals the user's levelId. On a match it sets the label
     * text, the type flag that gates the service toggles, and doctorTypeId for submission; with no
     * match all three are left as they were.
     */
    protected void setDoctorTypeData(List<DoctorTypeBean> listDoctorType, UserDetailsBean userDetailsBean) {
        for (int i = 0; i < listDoctorType.size(); i++) {
            if (listDoctorType.get(i).getId() == userDetailsBean.getLevelId()) {
                tv_doctor_type.setText(listDoctorType.get(i).getLevelName());
                doctorTypeFlag = listDoctorType.get(i).getType();
                doctorTypeId = userDetailsBean.getLevelId();
            }
        }
    }

    private void initEvent() {
        gv_sicktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets every entry, index 0 included, to the opposite of index 0's current state.
                if (position == 0) {// "select all" toggles every label
                    if (listLable.get(0).isSelect()) {
                        for (int i = 0; i < listLable.size(); i++) {
                            listLable.get(i).setSelect(false);
                        }
                    } else {
                        for (int i = 0; i < listLable.size(); i++) {
                            listLable.get(i).setSelect(true);
                        }
                    }
                } else {
                    listLable.get(position).setSelect(!listLable.get(position).isSelect());
                }

                // "select all" is checked only when every other label is
                boolean isAllSelect = true;
                // Starts at 1 to skip the aggregate entry. For example, with [all, A, B] and
                // nothing selected, tapping A gives A on, B off, all off; tapping B then makes all
                // on. If only index 0 exists, the loop runs zero times, so it ends up selected.
                for (int i = 1; i < listLable.size(); i++) {
                    if (!listLable.get(i).isSelect()) {
                        isAllSelect = false;
                        break;
                    }
                }
                listLable.get(0).setSelect(isAllSelect);

                sickLabelAdapter.setList(listLable);
                sickLabelAdapter.notifyDataSetChanged();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submission always goes through the upload first; confirm is reached only through
                // the handler message sent after the uploads.
                upLoadToOss();
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recorded before the picker opens because getDataFromResult reads it later to
                // decide which view and path field the result goes to.
                iv_type = 1;

                showPhont(iv_type);

            }
        });
        iv_zhichen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_type = 2;

                showPhont(iv_type);

            }
        });
        iv_idcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_type = 3;

                showPhont(iv_type);

            }

        });
        iv_shenfenzheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_type = 4;

                showPhont(iv_type);

            }

        });
        tv_doctor_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built unless the previous one is still showing; it is filled from
                // the application-wide level list, not from the list fetched in getDoctorData.
                if (pop == null || !pop.isShow()) {
                    pop = new DoctorTypePop(context, MyApplication.applicaiton.getListDoctorType(), tv_doctor_type);
                }
                pop.setCallback(new DoctorTypeCallback() {

                    @Override
                    public void getDoctorType(DoctorTypeBean doctorType) {
                        Log.v("DoctorTypeBean", doctorType.getLevelName());
                        tv_doctor_type.setText(doctorType.getLevelName());
                        doctorTypeId = doctorType.getId();
                        doctorTypeFlag = doctorType.getType();
                        // A new level can change which toggles are allowed, so all three service
                        // options are cleared and redrawn as unselected.
                        isAreaHosipital = isCityHosipital = isHome = false;
                        flushTextView(tv_yuannei_zhenduan, isCityHosipital);
                        flushTextView(tv_yuannei_kangfu, isAreaHosipital);
                        flushTextView(tv_home, isHome);
                    }
                });
            }
        });
        tv_word_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {

                    @Override
                    public void getContent(String content) {
                        // Request code 3 is the one onActivityResult treats as a document pick; a
                        // chosen file that passes FolderUtil.isWord is stored in wordpath.
                        getFile(3);
                    }
                });
            }
        });
        tv_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gate shared by the three service toggles: with no level chosen, or with a level
                // type that does not offer the option, a toast is shown and the flag stays
                // unchanged.
                if (doctorTypeFlag == -1) {
                    ToastUtil.showToast("\u8bf7\u5148\u9009\u62e9\u533b\u751f\u5206\u7c7b");
                } else if (doctorTypeFlag == 2) {
                    ToastUtil.showToast("\u533b\u5e08\u672a\u5f00\u901a\u6b64\u529f\u80fd");
                } else {
                    if (isHome) {
                        isHome = false;
                    } else {
                        isHome = true;
                    }
                    flushTextView(tv_home, isHome);
                }
            }
        });
        tv_yuannei_kangfu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (doctorTypeFlag == -1) {
                    ToastUtil.showToast("\u8bf7\u5148\u9009\u62e9\u533b\u751f\u5206\u7c7b");
                } else if (doctorTypeFlag == 2) {
                    ToastUtil.showToast("\u533b\u5e08\u672a\u5f00\u901a\u6b64\u529f\u80fd");
                } else {
                    if (isAreaHosipital) {
                        isAreaHosipital = false;
                    } else {
                        isAreaHosipital = true;
                    }
                    flushTextView(tv_yuannei_kangfu, isAreaHosipital);
                }
            }
        });
        tv_yuannei_zhenduan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (doctorTypeFlag == -1) {
                    ToastUtil.showToast("\u8bf7\u5148\u9009\u62e9\u533b\u751f\u5206\u7c7b");
                } else if (doctorTypeFlag == 1) {
                    ToastUtil.showToast("\u6cbb\u7597\u5e08\u672a\u5f00\u901a\u6b64\u529f\u80fd");
                } else {
                    if (isCityHosipital) {
                        isCityHosipital = false;
                    } else {
                        isCityHosipital = true;
                    }
                    flushTextView(tv_yuannei_zhenduan, isCityHosipital);
                }
            }
        });
        tv_change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangePwdActivity.class));
            }
        });

        // let the multi-line fields scroll inside the scrolling parent
        et_introduce.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from taking the gesture while the finger is down, so
                // a long text scrolls inside the field; returning false keeps normal EditText
                // handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Returns intercept control to the parent once the finger lifts, so the
                        // page scrolls normally again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        et_common_address.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Lets the user pick an image from the gallery or take a photo.
     *
     * @param type
     */
    protected void showPhont(final int type) {
        // The file is made before the choice is known because both branches end up writing into
        // it: the camera writes there directly, and gallery picks are recompressed into it by
        // getDataFromResult.
        String name = System.currentTimeMillis() + ".png";
        picFileAvatar = new File(FolderUtil.createFile(), name);

        final String[] items = {"\u76f8\u518c", "\u62cd\u7167"};
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("\u9009\u62e9").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item 1 is the second entry and opens the camera with request code 1; any other
                // choice opens the gallery with request code 0. onActivityResult routes on these
                // codes.
                if (item == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri u = Uri.fromFile(picFileAvatar);

                    intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 0);
                }
            }
        }).create();
        dlg.show();
    }

    /**
     * Shows a service type option as selected or unselected.
     *
     * @param tv
     * @param select
     */
    private void flushTextView(TextView tv, boolean select) {
        // The selected and unselected color pairs are the only visual state of a toggle; the
        // boolean itself is kept in the isHome, isAreaHosipital and isCityHosipital fields.
        if (select) {
            tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_select));
            tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_select));
        } else {
            tv.setBackgroundColor(getResources().getColor(R.color.appoint_item_bg_unselect));
            tv.setTextColor(getResources().getColor(R.color.appoint_item_txt_unselect));
        }
    }

    @SuppressLint("DefaultLocale")
    private void confirm() {
        RequestParams params = new RequestParams();
        String sex = et_sex.getText().toString();
        String ageStr = et_age.getText().toString();

        String ids = getLable();

        String types = "";
        if (isHome) {
            types = types + "2" + ",";
        }
        if (isAreaHosipital) {
            types = types + "1" + ",";
        }
        if (isCityHosipital) {
            types = types + "0" + ",";
        }
        // Drops the trailing comma; for example home plus diagnosis builds "2,0," and becomes
        // "2,0". With nothing selected the string is empty and is left as is.
        if (types.length() > 1) {
            types = types.substring(0, types.length() - 1);
        }
        Log.v("types", "types" + types);
        String idcard = et_idcard.getText().toString();
        if (!TextUtils.isEmpty(idcard)) {
            // The ID number is sent in lower case, so a trailing X is sent as x.
            idcard = idcard.toLowerCase();
        }
        String address = et_common_address.getText().toString();

        String hospitalName = et_medical_institution.getText().toString();

        params.put("user.userid", PreferenceUtils.getPrefString(context, "userNo", ""));
        params.put("user.realname", "" + et_truename.getText().toString());
        params.put("user.sex", "" + sex);
        int age;
        if (TextUtils.isEmpty(ageStr)) {
            age = 0;
        } else {
            // An empty field is sent as 0; a non-numeric value makes parseInt throw
            // NumberFormatException here, before the request is sent.
            age = Integer.parseInt(ageStr);
        }
        params.put("user.age", age);
        params.put("user.ids", ids);
        params.put("user.types", types);
        Log.e("ids", ids + "==" + types);
        params.put("user.idcard", "" + idcard);
        params.put("user.address", "" + address);

        params.put("hospitalName", "" + hospitalName);
        params.put("department", "" + et_department.getText().toString());
        params.put("levelId", doctorTypeId);
        // The OSS url fields stay null for any file not uploaded in this session.
        params.put("wordUplod", ossFileUrl);
        params.put("introduce", "" + et_introduce.getText().toString());
        params.put("titleUrl", ossIdCard);
        params.put("user.avatar", ossPathAvatar);
        params.put("workUrl", ossZhichen);
        params.put("identityUrl", ossShenfenzheng);
        params.put("bankAccount", et_account.getText().toString());
        if (Constant.bean != null) {
            // Echoes back the status from the loaded record so the update carries the value the
            // server already holds.
            params.put("user.userStatus", Constant.bean.getUserStatus());
        }

        HttpUtil.post(Constant.IP + "api/v1/userDetail/update", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    pDialog.dismiss();
                    Log.v("status", response.toString());
                    if (response.getBoolean("status")) {
                        goToMy();
                    } else {
                        ToastUtil.showToast(response.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  final Throwable throwable,
                                  final JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pDialog.dismiss();
                if (errorResponse != null) {
                    Log.v("big_s", errorResponse.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pDialog.dismiss();
                Log.v("big_s", "" + responseString);
            }
        });

    }

    /**
     * Joins the ids of selected entries with commas, index 0 included when it is selected. For
     * example, if only ids 3 and 8 are selected and the 8 entry is last in the list, the result is
     * "3,8"; with no selection it is empty.
     */
    private String getLable() {
        String ids = "";
        for (int i = 0; i < listLable.size(); i++) {
            if (listLable.get(i).isSelect()) {
                if (i == listLable.size() - 1) {
                    ids = ids + listLable.get(i).getId();
                } else {
                    ids = ids + listLable.get(i).getId() + ",";
                }
            }
        }
        return ids;
    }

    /**
     * Requests a square 1:1 crop sized to the screen width under request code 2. With return-data
     * set, the crop result comes back as a bitmap in the result extras instead of a file.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", getScreenWidth());
        intent.putExtra("outputY", getScreenWidth());
        intent.putExtra("outputFormat", "png");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read, so each branch judges success by its own checks: the file
        // exists, the data is non-null, or the URI is present.
        super.onActivityResult(requestCode, resultCode, data);
        // photo taken with the camera
        if (requestCode == 1) {
            // For the camera, the output file existing is the success test; the image is then
            // reread from it and written back over it after scaling.
            if (picFileAvatar != null && picFileAvatar.exists()) {
                String path = picFileAvatar.getAbsolutePath();
                getDataFromResult(path);
            }

        }
        // image picked from the gallery
        else if (requestCode == 0) {
            if (data != null) {
                // Gallery results are turned into a file path by UriUtils; a null path is ignored
                // by getDataFromResult.
                String path = UriUtils.getPath(context, data.getData());
                getDataFromResult(path);
            }

        } else if (requestCode == 3) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                // Only a path accepted by FolderUtil.isWord is kept for upload; any other pick
                // shows a toast and leaves the previous wordpath unchanged.
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("\u9009\u62e9\u6587\u6863\u6210\u529f");
                    wordpath = path;
                } else {
                    ToastUtil.showToast("\u8bf7\u91cd\u65b0\u9009\u62e9\u6587\u6863");
                }
            }
        }
    }

    /**
     * Scales the image at path, writes it as JPEG into picFileAvatar and shows it in the view
     * chosen by iv_type. Any exception, such as a decode or write failure, is caught and printed,
     * so the matching path field stays as it was and that image is not uploaded.
     */
    private void getDataFromResult(String path) {
        if (path != null) {
            try {
                Bitmap photo = BitmapUtils.Zoom2Bitmap(path);

                FileOutputStream out = new FileOutputStream(picFileAvatar);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Log.v("big_s", photo.getByteCount() / 1024 + "k");
                if (iv_type == 1) {
                    iv_avatar.setImageBitmap(photo);
                    // From here on the path field, not the view, decides what upLoadToOss sends;
                    // each type stores the absolute path of the file just written.
                    pathAvatar = picFileAvatar.getAbsolutePath();
                } else if (iv_type == 2) {
                    iv_zhichen.setImageBitmap(photo);
                    pathZhichen = picFileAvatar.getAbsolutePath();
                } else if (iv_type == 3) {
                    iv_idcard.setImageBitmap(photo);
                    pathIdCard = picFileAvatar.getAbsolutePath();
                } else if (iv_type == 4) {
                    iv_shenfenzheng.setImageBitmap(photo);
                    pathShenFenzheng = picFileAvatar.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // uploads the chosen files to OSS, then submits the form on the main thread
    private void upLoadToOss() {
        // Uploads run one after another on a worker thread because putObject blocks. Each key is a
        // millisecond timestamp under image/ or word/, for example image/123.png. The handler
        // message is sent only after every upload has succeeded. If one throws, the form is not
        // submitted, any oss fields already set are kept, and upLoadFailed closes the dialog with
        // a failure toast.
        pDialog.show();
        // The blocking OSS client calls must not run on the main thread; results go back only
        // through handler.
        new Thread() {
            @Override
            public void run() {

                try {
                    String key;
                    PutObjectRequest put;

                    // Each block runs only for files picked in this session; images shown from
                    // server urls in setData are not uploaded again.
                    if (pathAvatar != null) {
                        key = "image/" + System.currentTimeMillis() + ".png";
                        put = new PutObjectRequest("kangfulu", key, pathAvatar);
                        MyApplication.applicaiton.oss.putObject(put);
                        Log.v("osss", Constant.OSSURL + key);
                        ossPathAvatar = Constant.OSSURL + key;
                    }

                    if (pathZhichen != null) {
                        key = "image/" + System.currentTimeMillis() + ".png";
                        put = new PutObjectRequest("kangfulu", key, pathZhichen);
                        MyApplication.applicaiton.oss.putObject(put);
                        ossZhichen = Constant.OSSURL + key;
                        Log.v("osss", Constant.OSSURL + key);
                    }

                    if (pathIdCard != null) {
                        key = "image/" + System.currentTimeMillis() + ".png";
                        put = new PutObjectRequest("kangfulu", key, pathIdCard);
                        MyApplication.applicaiton.oss.putObject(put);
                        ossIdCard = Constant.OSSURL + key;
                        Log.v("osss", Constant.OSSURL + key);
                    }

                    if (pathShenFenzheng != null) {
                        key = "image/" + System.currentTimeMillis() + ".png";
                        put = new PutObjectRequest("kangfulu", key, pathShenFenzheng);
                        MyApplication.applicaiton.oss.putObject(put);
                        ossShenfenzheng = Constant.OSSURL + key;
                        Log.v("osss", Constant.OSSURL + key);
                    }

                    if (wordpath != null) {
                        // Document keys have no file extension, unlike the image keys.
                        key = "word/" + System.currentTimeMillis();
                        put = new PutObjectRequest("kangfulu", key, wordpath);
                        MyApplication.applicaiton.oss.putObject(put);
                        ossFileUrl = Constant.OSSURL + key;
                        Log.v("osss", Constant.OSSURL + key);
                    }

                    // Reached only if every upload above succeeded; the handler then runs confirm
                    // on the main thread.
                    handler.sendEmptyMessage(1);
                } catch (ClientException e) {
                    e.printStackTrace();
                    upLoadFailed();
                } catch (ServiceException e) {
                    Log.e("RequestId", e.getRequestId());
                    Log.e("ErrorCode", e.getErrorCode());
                    Log.e("HostId", e.getHostId());
                    Log.e("RawMessage", e.getRawMessage());
                    upLoadFailed();
                }

            }

        }.start();

    }


    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and confirm runs where the views can be read. Any message starts
     * the submission, whatever its what value.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            confirm();
        }
    };

}
