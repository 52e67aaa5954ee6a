/*
 * Checks whether a newer app version exists, downloads the package on a background thread while
 * filling a progress dialog, then opens the system installer for the saved file. setData must run
 * first: it stores the update info that isNeedUpdate compares against and builds url_apk, which
 * update() later opens. downLoadFile keeps the dialog and handler in fields so that down() and
 * fail() can post the result back through that handler once the thread finishes.
 */
package com.mitaro.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新下载类
 */
public class UpdateInfoService {

    /**
     * Full path of the downloaded package; null until setData runs, and update() builds the
     * installer's file URI from it.
     */
    private String url_apk = null;
    public Handler handler;
    public UpdateInfo updateInfo;
    public Context context;
    public ProgressDialog progressDialog;

    public UpdateInfoService(Context context) {
        this.context = context;
    }

    public void setData(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        // Must match where downLoadFile writes: the same root folder plus the file name taken from
        // updateInfo.
        url_apk = FolderUtil.getRootPath()+ "/kangfulu/udpate/" + this.updateInfo.getFileName();

    }

    /**
     * 判断是否需要更新
     */
    public boolean isNeedUpdate() {
        Integer now_code=null;
        try {
            //获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是当前应用的包名，0表示不带额外标志
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            now_code = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // True only when the installed code is strictly lower, e.g. installed 5 against offered 6
        // gives true, while 6 against 6 gives false.
        return now_code < updateInfo.getVersionCode();

    }

    /**
     * The GET runs on a new thread; this method returns at once, and the outcome arrives later
     * through down() or fail().
     */
    public void downLoadFile(final String url, ProgressDialog progressDialog, Handler handler) {
        this.progressDialog = progressDialog;
        this.handler = handler;
        new Thread() {


            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);


                    HttpEntity entity = response.getEntity();
                    // Length from the response entity, used only as the denominator of the
                    // percentage below.
                    int length = (int) entity.getContentLength();
                    // Max is 100 because progress is reported as a percentage, not as bytes.
                    UpdateInfoService.this.progressDialog.setMax(100);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        Log.i("name", updateInfo.getFileName());

                        File tempfile = new File(FolderUtil.getRootPath() + "/kangfulu/udpate/");
                        if (!tempfile.exists()) {
                            tempfile.mkdirs();
                        }
                        Log.i("file", tempfile.getAbsolutePath() + " ");
                        File file = new File(tempfile.getAbsolutePath() + "/" + updateInfo.getFileName());
                        // Compares canonical paths so a file name resolving outside the update
                        // folder, such as one with "../", is refused; the stream is closed first
                        // and the IOException leads to fail().
                        if (!file.getCanonicalPath().startsWith(tempfile.getCanonicalPath() + File.separator)) {
                            is.close();
                            throw new IOException("Invalid file name: " + updateInfo.getFileName());
                        }
                        fileOutputStream = new FileOutputStream(file);
                        byte[] kb = new byte[10];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(kb)) != -1) {
                            fileOutputStream.write(kb, 0, ch);
                            process += ch;
                            // Worked example: 512 of 2048 bytes gives 0.25 × 100 = 25; intValue
                            // truncates any fraction.
                            Double temp = Double.parseDouble((process + "")) / Double.parseDouble((length + "")) * 100;

                            UpdateInfoService.this.progressDialog.setProgress(temp.intValue());
                        }
                        is.close();

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null)
                        fileOutputStream.close();

                    // Reached only after every byte is written and the stream closed, so the
                    // installer opens a finished file.
                    down();


                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    fail();
                } catch (IOException e) {
                    e.printStackTrace();
                    fail();
                }

            }
        }.start();

    }

    void down() {
        // Posting moves the dialog cancel and the installer launch off the download thread onto
        // the handler's thread.
        handler.post(new Runnable() { /* 更新界面UI */
            @Override
            public void run() {
                progressDialog.cancel();
                update();
            }
        });
    }

    void fail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                // Failure path only closes the dialog and shows a toast; no installer is started.
                ToastUtil.showToast("下载失败，请检查网络");
            }
        });
    }

    /**
     * 启动安装界面
     */
    void update() {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // This MIME type lets the system route the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(url_apk)), "application/vnd.android.package-archive");

        context.startActivity(intent);

    }
}
