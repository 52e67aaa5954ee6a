/*
 * Each test gets a new local HTTP server. The app's Constant addresses are pointed at it, and the
 * application's onCreate() runs again. Tests drive the app on Robolectric's main looper, polling
 * with waitFor() until background work has posted its results. They set up data by calling the
 * server directly through post() and login().
 */
package com.mitaro.kangfulu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Starts a fresh stand-in server for each test and starts the application against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected MyApplication app;

    @Before
    public void startServerAndApp() {
        server = StandInServer.start();
        // These must be set before onCreate() below, so whatever the application builds from them
        // uses the server's base address.
        Constant.IP = server.base();
        Constant.endpoint = server.base();
        Constant.OSSURL = server.base() + "oss/";
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Robolectric created the application before the server was up: start it again against the server.
        app.onCreate();
        idle();
    }

    @After
    public void stopServer() {
        // Every test starts its own server, so each one is stopped here.
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (20 s at most); fails otherwise. */
    protected static void waitFor(BooleanSupplier condition) {
        // Background threads run in real time while the main looper only advances on idle(). Each
        // round therefore idles, checks the condition and sleeps 20 ms; after 20 s an
        // AssertionError fails the test.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets answers still on their way (a tab tap reloads its list once more) arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        // The condition turns true once 300 ms have passed, so this never fails; it just keeps
        // idling for that long.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen has closed its progress dialog and shown this toast. */
    protected static void toastAndNoDialog(Activity a, String toast) {
        // Both conditions are checked in the same poll. The cast means a must be a BaseActivity.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !((BaseActivity) a).pDialog.isShowing());
    }

    /** Submits while the OSS store can't be reached: the screen must say so and let the user submit again. */
    protected void uploadFails(Activity a, Runnable submit) {
        OSS oss = app.oss;
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader("127.0.0.1");
        // The endpoint is port 1 on the local host, so every upload the screen starts fails to
        // connect.
        app.oss = new OSSClient(app, "http://127.0.0.1:1/", new OSSPlainTextAKSKCredentialProvider("id", "secret"), conf);
        submit.run();
        toastAndNoDialog(a, "上传失败，请检查网络");
        app.oss = oss;
    }

    /** POSTs a form to the stand-in server and returns its answer. */
    protected JSONObject post(String path, String... keyValues) {
        StringBuilder form = new StringBuilder();
        try {
            // keyValues alternates key and value. Values are URL-encoded and keys are not, so
            // ("name", "a b") becomes name=a+b, and an odd count throws.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The \A delimiter makes the Scanner return the whole body as one token. An error
            // status makes getInputStream() throw, which surfaces as a RuntimeException.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JSON.parseObject(s.hasNext() ? s.next() : "");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers an account with this userStatus on the server and signs it in as LoginActivity does. */
    protected UserBean login(String phone, String password, int userStatus) {
        JSONObject sms = new JSONObject();
        sms.put("phone", phone);
        sms.put("code", "123456");
        // Stores a code record for this phone holding the same code the register request sends
        // next.
        server.insert("smscode", sms);
        // The register answer is not checked, so a phone that already exists still goes on to log
        // in.
        post("api/v1/user/register", "username", phone, "phone", phone, "password", password,
                "userStatus", String.valueOf(userStatus), "code", "123456");
        JSONObject answer = post("api/v1/user/login", "username", phone, "password", password);
        String result = answer.getString("result");
        // The login result string is parsed into the shared UserBean and also saved raw under
        // "bean", next to the user id and the phone.
        Constant.bean = JSON.parseObject(result, UserBean.class);
        PreferenceUtils.setPrefString(app, "userNo", Constant.bean.getUserid());
        PreferenceUtils.setPrefString(app, "bean", result);
        PreferenceUtils.setPrefString(app, "phone", phone);
        return Constant.bean;
    }
}
