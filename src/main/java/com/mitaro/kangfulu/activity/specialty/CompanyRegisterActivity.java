/*
 * Collects a company registration form (company details, a logo, four certificate images, up to
 * four products each with a photo, registration image and document, plus one company document),
 * uploads the chosen files to Alibaba OSS, then posts everything as JSON to the equipment save
 * endpoint. Each image tap sets iv_type and opens a chooser. The camera or gallery result is
 * scaled, saved over picFileZhichen, shown in the tapped view, and its path is stored in the
 * matching field. Document taps go through DialogShowMsg to getFile, and onActivityResult keeps a
 * path for request codes 13 to 17 when FolderUtil.isWord accepts it. Submit checks the name and
 * logo, then a worker thread uploads every chosen path in turn into the oss* fields and messages
 * the main-thread handler, which runs confirmData.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.BitmapUtils;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.utils.UriUtils;
import com.mitaro.kangfulu.views.DialogShowMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册
 */
@SuppressLint("HandlerLeak")
public class CompanyRegisterActivity extends BaseActivity {
    private EditText et_company_name, et_company_address, et_company_phone,
            et_register_name, et_register_phone, et_email;
    private ImageView iv_zhichen, iv_zhichen1, iv_zhichen2, iv_zhichen3;
    private ImageView iv_avatar;   //头像
    /**
     * Destination file of the current image pick. showPhont replaces it with a new timestamp-named
     * file on every tap, so only the latest chooser's result lands here, and getDataFromResult
     * overwrites it with the scaled JPEG.
     */
    private File picFileZhichen;
    /**
     * Image slot the next camera or gallery result fills, set by each image listener just before
     * showPhont: 1 is the logo, 2 to 5 the four certificate views, then one pair per product (6/7
     * product one photo and registration, 8/9 two, 10/11 three, 12/13 four). These are slot
     * numbers, separate from the request codes 13 to 17 used for documents.
     */
    private int iv_type;
    /**
     * Local file paths: filepath is the company document chosen via tv_upload, and the others are
     * the saved images per slot. A null entry means nothing was chosen, and its upload is skipped.
     */
    private String filepath, pathAvatar, pathZhichen, pathZhichen1, pathZhichen2, pathZhichen3;
    /**
     * Remote URLs filled by upLoadToOss. After a completed run each is either a full OSS URL or
     * the empty string for a slot with no file.
     */
    private String ossPathAvatar, ossZhichen, ossZhichen1, ossZhichen2, ossZhichen3;
    private TextView tv_upload, tv_introduce_register, tv_produce_cp, tv_agent_cp;
    /**
     * Sent as the request's type flag. It starts false, so the production choice applies until the
     * agent tab is tapped.
     */
    private boolean isAgent; //true代理产品  false生产产品
    private DialogShowMsg dialogShowMsg;
    private EditText product_name_one, product_name_two, product_name_three, product_name_four;
    private TextView document_one, document_two, document_three, document_four;
    private ImageView pic_one, pic_two, pic_three, pic_four;
    private ImageView register_one, register_two, register_three, register_four;
    /**
     * Local paths of the product photos and registration images, one pair per product row.
     */
    private String picOnePath, picTwoPath, picThreePath, picFourPath, registerOnePath,
            registerTwoPath, registerThreePath, registerFourPath;
    /**
     * Read by confirmData into each product's productImage and productRegister fields.
     */
    private String ossPicOnePath, ossPicTwoPath, ossPicThreePath, ossPicFourPath, ossRegisterOnePath
            , ossRegisterTwoPath, ossRegisterThreePath,
            ossRegisterFourPath; //上传到OSS的路径imageurl
    /**
     * OSS URL of the company document, sent as wordFile.
     */
    protected String ossFileUrl;
    /**
     * Set only when the picked file passes FolderUtil.isWord in onActivityResult.
     */
    private String documentOne, documentTwo, documentThree, documentFour; // word  本地路径
    protected String ossDocumentOne, ossDocumentTwo, ossDocumentThree, ossDocumentFour; //word上传到OSS的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spe_company_register);
        // initView must come first, because initEvent attaches listeners to the views it finds.
        // The document listeners also use the dialog created in initData.
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        // Created once and shared by all five document buttons.
        dialogShowMsg = new DialogShowMsg(context);
    }

    private void initView() {
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_company_address = (EditText) findViewById(R.id.et_company_address);
        et_company_phone = (EditText) findViewById(R.id.et_company_phone);
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_email = (EditText) findViewById(R.id.et_email);

        iv_zhichen = (ImageView) findViewById(R.id.iv_zhichen);
        iv_zhichen1 = (ImageView) findViewById(R.id.iv_zhichen_1);
        iv_zhichen2 = (ImageView) findViewById(R.id.iv_zhichen_2);
        iv_zhichen3 = (ImageView) findViewById(R.id.iv_zhichen_3);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_introduce_register = (TextView) findViewById(R.id.tv_introduce_register);
        tv_produce_cp = (TextView) findViewById(R.id.tv_produce_cp);
        tv_agent_cp = (TextView) findViewById(R.id.tv_agent_cp);

        product_name_one = (EditText) findViewById(R.id.product_name_one);
        document_one = (TextView) findViewById(R.id.document_one);
        pic_one = (ImageView) findViewById(R.id.pic_one);
        register_one = (ImageView) findViewById(R.id.register_one);
        product_name_two = (EditText) findViewById(R.id.product_name_two);
        document_two = (TextView) findViewById(R.id.document_two);
        pic_two = (ImageView) findViewById(R.id.pic_two);
        register_two = (ImageView) findViewById(R.id.register_two);
        product_name_three = (EditText) findViewById(R.id.product_name_three);
        document_three = (TextView) findViewById(R.id.document_three);
        pic_three = (ImageView) findViewById(R.id.pic_three);
        register_three = (ImageView) findViewById(R.id.register_three);
        product_name_four = (EditText) findViewById(R.id.product_name_four);
        document_four = (TextView) findViewById(R.id.document_four);
        pic_four = (ImageView) findViewById(R.id.pic_four);
        register_four = (ImageView) findViewById(R.id.register_four);
    }

    private void initEvent() {
        // Each image listener records its slot in iv_type before opening the chooser. The result
        // callback only knows the request code, so it relies on this field to pick the target
        // view.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        iv_zhichen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 3;
                showPhont(iv_type);
            }
        });
        iv_zhichen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 4;
                showPhont(iv_type);
            }
        });
        iv_zhichen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 5;
                showPhont(iv_type);
            }
        });
        pic_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 6;
                showPhont(iv_type);
            }
        });
        register_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 7;
                showPhont(iv_type);
            }
        });
        pic_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 8;
                showPhont(iv_type);
            }
        });
        register_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 9;
                showPhont(iv_type);
            }
        });
        pic_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 10;
                showPhont(iv_type);
            }
        });
        register_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 11;
                showPhont(iv_type);
            }
        });
        pic_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 12;
                showPhont(iv_type);
            }
        });
        register_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_type = 13;
                showPhont(iv_type);
            }
        });
        // Each document picker shows the shared dialog and replaces its callback, so the field
        // tapped last decides which number reaches getFile; the dialog's content string is
        // ignored. The numbers 14 to 17 handed to getFile are the values onActivityResult checks
        // when it stores documentOne to documentFour.
        document_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(14);
                    }
                });
            }
        });
        // The company-level document uses 13, the value whose onActivityResult branch fills
        // filepath.
        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(13);
                    }
                });
            }
        });
        document_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(15);
                    }
                });
            }
        });
        document_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(16);
                    }
                });
            }
        });
        document_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowMsg.show();
                dialogShowMsg.setCallBack(new CommentCallBack() {
                    @Override
                    public void getContent(String content) {
                        getFile(17);
                    }
                });
            }
        });
        //生产产品
        tv_produce_cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs only flip isAgent and repaint. Nothing else reads the flag until
                // confirmData sends it.
                isAgent = false;
                flush();
            }
        });
        //代理产品
        tv_agent_cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgent = true;
                flush();
            }
        });
        //协议
        tv_introduce_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the protocol screen with type extra 11.
                startActivity(new Intent(context, ProtocolActivity.class).putExtra("type", 11));
            }
        });
        // Lets the address box scroll its own text while it sits inside a scrolling parent.
        et_company_address.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On any touch the parent is told not to intercept, so a vertical drag moves the
                // text instead of the page. ACTION_MASK strips the pointer index bits so ACTION_UP
                // also matches in multi-touch events. On lift, interception is handed back to the
                // parent.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the EditText still gets focus,
                // cursor placement and its own scrolling.
                return false;
            }
        });
    }

    /**
     * 刷新切换状态
     */
    private void flush() {
        // The selected tab gets the spe_main_bg background with white text, and the other gets
        // text_light_bg with black text. For example, isAgent true highlights tv_agent_cp.
        if (isAgent) {
            tv_agent_cp.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
            tv_produce_cp.setBackgroundColor(getResources().getColor(R.color
                    .text_light_bg));

            tv_agent_cp.setTextColor(getResources().getColor(R.color.mywhite));
            tv_produce_cp.setTextColor(getResources().getColor(R.color.black));
        } else {
            tv_agent_cp.setBackgroundColor(getResources().getColor(R.color
                    .text_light_bg));

            tv_produce_cp.setBackgroundColor(getResources().getColor(R.color.spe_main_bg));
            tv_agent_cp.setTextColor(getResources().getColor(R.color.black));
            tv_produce_cp.setTextColor(getResources().getColor(R.color.mywhite));
        }
    }

    /**
     * 选择照片
     */
    protected void showPhont(int type) {
        // A fresh file is made on every call, named by the current time in milliseconds followed
        // by .png, inside the folder from FolderUtil.createFile(). It is the camera's output
        // target and later the save target for either source.
        String name = System.currentTimeMillis() + ".png";
        picFileZhichen = new File(FolderUtil.createFile(), name);
        // Dialog item 0 is the album and item 1 the camera, which is why the check below tests
        // item == 1.
        String[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 1) {
                            // The camera writes the photo to picFileZhichen through EXTRA_OUTPUT
                            // and returns with request code 1. The result intent itself is not
                            // read.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri u = Uri.fromFile(picFileZhichen);
                            intent.putExtra("orientation", 0);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                            startActivityForResult(intent, 1);
                        } else {
                            // The gallery returns a content Uri in the result data under request
                            // code 0, which onActivityResult turns into a file path.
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
     * 裁剪照片
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Asks the system crop activity for a square crop: aspect 1:1 and an output of screen
        // width by screen width, for example 1080 x 1080 pixels on a screen 1080 pixels wide.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);      //裁剪的宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", getScreenWidth());      //裁剪的宽高数值
        intent.putExtra("outputY", getScreenWidth());
        intent.putExtra("outputFormat", "png"); //返回数据的格式
        intent.putExtra("noFaceDetection", true);
        // return-data asks for the cropped bitmap in the result extras, which come back under
        // request code 2.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 to 2 come from the image chooser and crop, and 13 to 17 from document
        // selection. Each branch judges success by its own check rather than resultCode: the
        // camera by the file existing, the others by non-null data.
        if (requestCode == 1) { //照相
            if (picFileZhichen != null && picFileZhichen.exists()) {
                getDataFromResult(picFileZhichen.getAbsolutePath());
            }
        } else if (requestCode == 0) { //从相册得到图片
            if (data != null) {
                // UriUtils.getPath turns the content Uri into a filesystem path, and
                // getDataFromResult skips a null path.
                String path = UriUtils.getPath(context, data.getData());
                getDataFromResult(path);
            }
        } else if (requestCode == 2) { //裁剪结果不做处理
        } else if (requestCode == 13) {
            // Each document branch converts the Uri to a path and keeps it only when
            // FolderUtil.isWord accepts it; otherwise the earlier choice stays and the user is
            // asked to pick again. Code 13 fills filepath, and 14 to 17 fill documentOne to
            // documentFour.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("选择文档成功");
                    filepath = path;
                } else {
                    ToastUtil.showToast("请重新选择文档");
                }
            }
        } else if (requestCode == 14) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("选择文档成功");
                    documentOne = path;
                } else {
                    ToastUtil.showToast("请重新选择文档");
                }
            }
        } else if (requestCode == 15) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("选择文档成功");
                    documentTwo = path;
                } else {
                    ToastUtil.showToast("请重新选择文档");
                }
            }
        } else if (requestCode == 16) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("选择文档成功");
                    documentThree = path;
                } else {
                    ToastUtil.showToast("请重新选择文档");
                }
            }
        } else if (requestCode == 17) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = UriUtils.getPath(context, uri);
                if (FolderUtil.isWord(path)) {
                    ToastUtil.showToast("选择文档成功");
                    documentFour = path;
                } else {
                    ToastUtil.showToast("请重新选择文档");
                }
            }
        }

    }

    /**
     * Scales the picked image, writes it as a JPEG at quality 100 over picFileZhichen, then shows
     * it and records that file's path in the slot chosen by iv_type. For a gallery pick this
     * copies the image into the app folder, so the upload reads the scaled copy, not the original.
     */
    private void getDataFromResult(String path) {
        if (path != null) {
            try {
                Bitmap photo = BitmapUtils.Zoom2Bitmap(path);
                FileOutputStream out = new FileOutputStream(picFileZhichen);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The stream is flushed and closed before the path is stored, so the uploader
                // later reads a complete file.
                out.flush();
                out.close();
                // For example, iv_type 9 shows the bitmap in register_two and sets
                // registerTwoPath. A value outside 1 to 13 saves the file but updates no view or
                // path.
                if (iv_type == 1) {
                    iv_avatar.setImageBitmap(photo);
                    pathAvatar = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 2) {
                    iv_zhichen.setImageBitmap(photo);
                    pathZhichen = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 3) {
                    iv_zhichen1.setImageBitmap(photo);
                    pathZhichen1 = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 4) {
                    iv_zhichen2.setImageBitmap(photo);
                    pathZhichen2 = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 5) {
                    iv_zhichen3.setImageBitmap(photo);
                    pathZhichen3 = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 6) {
                    pic_one.setImageBitmap(photo);
                    picOnePath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 7) {
                    register_one.setImageBitmap(photo);
                    registerOnePath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 8) {
                    pic_two.setImageBitmap(photo);
                    picTwoPath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 9) {
                    register_two.setImageBitmap(photo);
                    registerTwoPath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 10) {
                    pic_three.setImageBitmap(photo);
                    picThreePath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 11) {
                    register_three.setImageBitmap(photo);
                    registerThreePath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 12) {
                    pic_four.setImageBitmap(photo);
                    picFourPath = picFileZhichen.getAbsolutePath();
                } else if (iv_type == 13) {
                    register_four.setImageBitmap(photo);
                    registerFourPath = picFileZhichen.getAbsolutePath();
                }
            } catch (Exception e) {
                // Any failure while scaling or writing is only logged, leaving the slot's view and
                // path unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Public with a single View parameter so the layout can bind it as an onClick handler. Only
     * the company name and logo are required; every other field may be blank and is then sent as
     * an empty string.
     */
    public void onClickSubmit(View view) {
        if (TextUtils.isEmpty(et_company_name.getText().toString())) {
            ToastUtil.showToast("请输入企业名称");
        } else if (TextUtils.isEmpty(pathAvatar)) {
            ToastUtil.showToast("请选择企业logo");
        } else {
            // Uploading runs first. confirmData is reached only through the handler, once every
            // upload has returned.
            upLoadToOss();
        }
    }

    /**
     * 提交信息
     */
    private void confirmData() {
        // Builds the request body from the current form and the oss* fields written by the upload
        // thread.
        Map<String, Object> params = new HashMap<String, Object>();
        // Prefixing with "" turns each value into a String. After a finished upload, an unselected
        // file's URL is "", so it is sent as an empty string rather than omitted.
        params.put("equipmentName", "" + et_company_name.getText().toString());
        // Sent as a JSON boolean: true for agent products, false for production.
        params.put("type", isAgent);
        params.put("logo", "" + ossPathAvatar);
        Log.v("logo", "" + ossPathAvatar);
        params.put("equipmentAddress", "" + et_company_address.getText().toString());
        params.put("equipmentPhone", "" + et_company_phone.getText().toString());
        params.put("register", "" + et_register_name.getText().toString());
        params.put("phone", "" + et_register_phone.getText().toString());
        params.put("email", "" + et_email.getText().toString());
        params.put("remark", "");
        // User number stored in preferences, or "" when absent.
        params.put("userid", PreferenceUtils.getPrefString(context, "userNo", ""));
        params.put("wordFile", "" + ossFileUrl);
        params.put("aptitudeUrl", "" + ossZhichen);
        params.put("business", "" + ossZhichen1);
        params.put("licence", "" + ossZhichen2);
        params.put("tax", "" + ossZhichen3);
        // Taken from the launching intent as an int, 0 when missing, and sent as a string such as
        // "0".
        params.put("userStatus", getIntent().getIntExtra("userStatus", 0) + "");
        try {
            // Always four product objects in row order, even for empty rows, which then carry
            // empty strings in every field.
            JSONArray array = new JSONArray();
            JSONObject jobj1 = new JSONObject();
            jobj1.put("productImage", "" + ossPicOnePath);
            jobj1.put("productName", "" + product_name_one.getText().toString());
            jobj1.put("productRegister", "" + ossRegisterOnePath);
            jobj1.put("uplod", "" + ossDocumentOne);
            array.put(jobj1);

            JSONObject jobj2 = new JSONObject();
            jobj2.put("productImage", "" + ossPicTwoPath);
            jobj2.put("productName", "" + product_name_two.getText().toString());
            jobj2.put("productRegister", "" + ossRegisterTwoPath);
            jobj2.put("uplod", "" + ossDocumentTwo);
            array.put(jobj2);
            JSONObject jobj3 = new JSONObject();
            jobj3.put("productImage", "" + ossPicThreePath);
            jobj3.put("productName", "" + product_name_three.getText().toString());
            jobj3.put("productRegister", "" + ossRegisterThreePath);
            jobj3.put("uplod", "" + ossDocumentThree);
            array.put(jobj3);
            JSONObject jobj4 = new JSONObject();
            jobj4.put("productImage", "" + ossPicFourPath);
            jobj4.put("productName", "" + product_name_four.getText().toString());
            jobj4.put("productRegister", "" + ossRegisterFourPath);
            jobj4.put("uplod", "" + ossDocumentFour);
            array.put(jobj4);

            // The array is stored as a string, so in the final body result is a JSON-encoded
            // string holding the array, not a nested array.
            params.put("result", array.toString());

            Log.v("params", JSON.toJSONString(params));
            // fastjson serialises the map, and its UTF-8 bytes go as the raw POST entity to
            // api/v1/equipment/save.
            HttpUtil.post(context, Constant.IP + "api/v1/equipment/save",
                    new ByteArrayEntity(JSON.toJSONString(params).getBytes("UTF-8")), new
                            JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Dismissing first closes the progress dialog whatever the response
                            // contains.
                            pDialog.dismiss();
                            try {
                                // status true shows a saved toast and false a failure toast. A
                                // response without a boolean status only logs the exception.
                                if (response.getBoolean("status")) {
                                    ToastUtil.showToast("信息保存成功");
                                } else {
                                    ToastUtil.showToast("信息保存失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // goToMain runs after any successful HTTP response, including status
                            // false or an unreadable status.
                            goToMain();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable
                                throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Both failure overloads only close the dialog, leaving the form
                            // filled so the user can submit again.
                            pDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String
                                responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            pDialog.dismiss();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one image synchronously to bucket kangfulu under the key image/ plus the current
     * time in milliseconds, and returns Constant.OSSURL followed by that key. A null path returns
     * "" without contacting OSS. It must run off the main thread because putObject blocks, and
     * failures propagate as ClientException or ServiceException to upLoadToOss.
     */
    private String upLoad(String path, String s) throws ClientException, ServiceException {
        String url = "";
        if (path != null) {
            String fileName = "image/" + System.currentTimeMillis();
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest("kangfulu", fileName, path);
            MyApplication.applicaiton.oss.putObject(put);
            Log.v("osss", Constant.OSSURL + fileName);
            url = Constant.OSSURL + fileName;
        }
        return url;
    }

    /**
     * Works like upLoad, but the key uses the word/ prefix followed by the milliseconds, for
     * document files.
     */
    private String upLoadWord(String path, String s) throws ClientException, ServiceException {
        String url = "";
        if (path != null) {
            String fileName = "word/" + System.currentTimeMillis();
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest("kangfulu", fileName, path);
            MyApplication.applicaiton.oss.putObject(put);
            Log.v("osss", Constant.OSSURL + fileName);
            url = Constant.OSSURL + fileName;
        }
        return url;
    }

    /**
     * Runs every upload in order on a plain background thread, because the OSS putObject call
     * blocks until the upload finishes. The oss* fields are written here and read by confirmData
     * on the main thread only after the handler message. If any upload throws, the loop stops at
     * that step, no message is sent, confirmData is not called and upLoadFailed closes the
     * dialog with a failure toast. Pressing submit again re-uploads every chosen file under new
     * keys.
     */
    private void upLoadToOss() {
        // The progress dialog shown here is dismissed by the HTTP callbacks in confirmData or by
        // upLoadFailed.
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Order: the logo, the certificates, and the product photo and registration
                    // pairs, then the company document and the four product documents. Each result
                    // overwrites the previous URL in its field.
                    ossPathAvatar = upLoad(pathAvatar, ossPathAvatar);
                    ossZhichen = upLoad(pathZhichen, ossZhichen);
                    ossZhichen1 = upLoad(pathZhichen1, ossZhichen1);
                    ossZhichen2 = upLoad(pathZhichen2, ossZhichen2);
                    ossZhichen3 = upLoad(pathZhichen3, ossZhichen3);
                    ossPicOnePath = upLoad(picOnePath, ossPicOnePath);
                    ossRegisterOnePath = upLoad(registerOnePath, ossRegisterOnePath);
                    ossPicTwoPath = upLoad(picTwoPath, ossPicTwoPath);
                    ossRegisterTwoPath = upLoad(registerTwoPath, ossRegisterTwoPath);
                    ossPicThreePath = upLoad(picThreePath, ossPicThreePath);
                    ossRegisterThreePath = upLoad(registerThreePath, ossRegisterThreePath);
                    ossPicFourPath = upLoad(picFourPath, ossPicFourPath);
                    ossRegisterFourPath = upLoad(registerFourPath, ossRegisterFourPath);
                    ossFileUrl = upLoadWord(filepath, ossFileUrl);
                    ossDocumentOne = upLoadWord(documentOne, ossDocumentOne);
                    ossDocumentTwo = upLoadWord(documentTwo, ossDocumentTwo);
                    ossDocumentThree = upLoadWord(documentThree, ossDocumentThree);
                    ossDocumentFour = upLoadWord(documentFour, ossDocumentFour);
                    // Reached only when all eighteen calls return. The handler does not inspect
                    // the message value.
                    handler.sendEmptyMessage(1);
                } catch (ClientException e) {
                    e.printStackTrace();
                    upLoadFailed();
                } catch (ServiceException e) {
                    // 服务异常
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
     * Built on the main thread during activity construction, so handleMessage runs on the main
     * looper, where confirmData may read the EditTexts and show toasts. Any message triggers a
     * submit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            confirmData();
        }
    };
}
