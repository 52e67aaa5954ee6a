/*
 * Application subclass that sets up process-wide services once at startup: the sharing SDK, the
 * image loader with its memory and disk caches, an OSS client with server-issued temporary
 * credentials, and push. It restores the saved user and token into Constant statics. It then
 * starts two asynchronous HTTP requests that fill the shared label and doctor-type lists. Until
 * those responses arrive, readers see only the "全部" label and an empty doctor-type list. The
 * static context and applicaiton fields let other code reach this instance, and addAc collects
 * activities into a list.
 */
package com.mitaro.kangfulu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Null until initImageLoader runs during onCreate.
     */
    public static File cacheDir = null;
    public static Context context;
    /**
     * Assigned in onCreate before initOSS, which passes it to OSSClient.
     */
    public static MyApplication applicaiton;

    public OSS oss;
    public List<DoctorTypeBean> listDoctorType;// 科室分类
    public List<LabelBean> listLabel;// 疾病标签
    /**
     * Created near the end of onCreate, so addAc and getListTask only work after startup
     * completes.
     */
    private List<Activity> listAcTask;

    /**
     * Holds the most recent parsed label response and is replaced on each successful fetch.
     */
    private List<LabelBean> listLabelTemp;// 疾病标签
    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        applicaiton = this;
        ShareSDK.initSDK(this);// 初始化第三方分享


        initImageLoader();// 初始化图片
        initOSS();// 初始化OSS

        // Restores the values stored under the "bean" and "token" preference keys, so a previously
        // logged-in session survives a restart.
        Constant.bean = JSON.parseObject(PreferenceUtils.getPrefString(this, "bean", null), UserBean.class);
        Constant.TOKEN = PreferenceUtils.getPrefString(this, "token", null);

        listLabelTemp = new ArrayList<>();
        listLabel = new ArrayList<>();
        listDoctorType = new ArrayList<>();
        // Added before the fetch so this catch-all entry stays at index 0, ahead of the labels
        // getLabel appends.
        listLabel.add(new LabelBean("全部"));
        // Both requests return immediately, and their lists are filled later in the success
        // callbacks.
        getLabel();
        getDoctorType();
        listAcTask = new ArrayList<>();


        JPushInterface.setDebugMode(true);  //设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
    }


    /**
     * 加载图片配置
     */
    private void initImageLoader() {

        cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "kangfulu/images/");
        // Memory cache is 2 MB with frequency-based eviction; disk cache is 50 MB and at most
        // 10000 files, named by the MD5 of the URI. LIFO loads the most recently requested image
        // first, and connect and read timeouts are 30 s each.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .memoryCacheExtraOptions(2048, 2048).// 对内存中的图片进行处理 默认设备的屏幕宽高
                threadPoolSize(30)//默认3
                .threadPriority(Thread.NORM_PRIORITY - 2)// 当前的线程优先级
                .denyCacheImageMultipleSizesInMemory()

                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))// 内存缓存策略最常用
                .memoryCacheSize(2 * 1024 * 1024)// 总存储大小
                .discCacheSize(50 * 1024 * 1024)// 硬盘缓存50MB
                .discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5
                // 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 图片加载顺序
                .discCacheFileCount(10000)// 缓存的最大文件数
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 30 * 1000, 30 * 1000)) //超时时间
                .writeDebugLogs()
                .build();// 开始构建

        // Must run before any other code uses ImageLoader.getInstance() to display images.
        ImageLoader.getInstance().init(config);



    }


    /**
     * Credentials come from the server's STS path appended to Constant.IP instead of from keys
     * kept in the app.
     */
    private void initOSS() {
        // 在移动端建议使用STS的方式初始化OSSClient。

        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(Constant.IP + "api/v1/oss/sts");
        // 配置类如果不设置，会有默认配置。
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个。
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次。
        // Sends the endpoint's host name as the Host header for requests made to an IP address.
        conf.setIpWithHeader(android.net.Uri.parse(Constant.endpoint).getHost()); // 以IP访问时请求需带Host头
        OSSLog.enableLog(); // 开启可以在控制台看到开发者自己打的日志。
        oss = new OSSClient(applicaiton, Constant.endpoint, credentialProvider, conf);
    }


    /**
     * Appends to listLabel rather than replacing it, so a second call would add the same labels
     * again after "全部".
     */
    void getLabel() {
        HttpUtil.get(Constant.IP + "api/v1/lable/get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (null != response) {
                    try {
                        // getBoolean throws JSONException when "status" is missing, and the catch
                        // below handles it.
                        if (response.getBoolean("status")) {
                            listLabelTemp = JSON.parseArray(response.getString("result"), LabelBean.class);
                            // A null or empty result leaves listLabel unchanged.
                            if (null != listLabelTemp && listLabelTemp.size() > 0) {
                                listLabel.addAll(listLabelTemp);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                }
            }

        });
    }


    /**
     * Unlike getLabel, a success replaces listDoctorType entirely.
     */
    void getDoctorType() {
        HttpUtil.get(Constant.IP + "api/v1/level/get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (null != response) {
                    try {
                        if (response.getBoolean("status")) {
                            Log.v("big_s", "+" + response.toString());
                            // If this assigns null, getListDoctorType still hands callers a fresh
                            // empty list.
                            listDoctorType=JSON.parseArray(response.getString("result"), DoctorTypeBean.class);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so caller changes are shared app-wide.
     */
    public List<DoctorTypeBean> getListDoctorType() {
        return null == listDoctorType ? new ArrayList<DoctorTypeBean>() : listDoctorType;
    }

    public void setListDoctorType(List<DoctorTypeBean> listDoctorType) {
        this.listDoctorType = listDoctorType;
    }

    public List<LabelBean> getlistLabel() {
        return listLabel;
    }

    public void setlistLabel(List<LabelBean> listLabel) {
        this.listLabel = listLabel;
    }

    /**
     * Appends in call order without checking whether the activity is already present.
     */
    public void addAc(Activity ac) {
        listAcTask.add(ac);
    }

    public List<Activity> getListTask() {
        return listAcTask;
    }
}
