/*
 * Drives the sign-in screens end to end on Robolectric against the test `server`, then checks the
 * screen each one leads to, its toasts, saved preferences and the server's rows. Small helpers
 * fill fields, read the code the server sent, and follow the next started activity. `next`
 * consumes that intent, so when one screen starts two activities the test must read them in order.
 * Several tests seed an account through `login` and `post`, and compare the app's messages with
 * the server's own replies.
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.activity.AppointDetailActivity;
import com.mitaro.kangfulu.activity.ChangePwdActivity;
import com.mitaro.kangfulu.activity.ForgetActivity;
import com.mitaro.kangfulu.activity.LoadingActivity;
import com.mitaro.kangfulu.activity.LoginActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.activity.specialty.SpeLoginActivity;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.views.DialogReprofile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTestBase {
    /**
     * Phone number shared by most tests; each test seeds or registers it on its own.
     */
    private static final String PHONE = "13800000001";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits rather than asserts at once, because the toast only appears after the server's reply
     * comes back.
     */
    private static void toastIs(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Consumes the next started intent, checks it names `type`, and builds that activity from the
     * same intent so its extras reach the new screen. A second call sees the activity started
     * after this one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Asks the stand-in for a code through the screen's tv_code and returns the code it sent. */
    private String fetchCode(Activity a, String phone) {
        // The text ending in "秒" shows the countdown has begun, which the screen only does once
        // the code request was sent. Reading the `smscode` row before that point could find
        // nothing.
        TextView tvCode = a.findViewById(R.id.tv_code);
        tvCode.performClick();
        waitFor(() -> tvCode.getText().toString().endsWith("秒"));
        return server.find("smscode", "phone", phone).getString("code");
    }

    /**
     * Fills every register field except the code, so each caller can vary the phone or make the
     * two passwords differ.
     */
    private void fillRegister(LoginActivity a, String phone, String pwd, String confirm) {
        type(a, R.id.et_register_name, "张三");
        type(a, R.id.et_register_phone, phone);
        type(a, R.id.et_register_pwd, pwd);
        type(a, R.id.et_register_confirm_pwd, confirm);
    }

    @Test
    public void launcherOpensMainOnItsFirstTab() {
        // `login_tv` is clicked first, and its intent is consumed right here, so that `next` below
        // sees the intent from `experience_tv`.
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        loading.findViewById(R.id.login_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        loading.findViewById(R.id.experience_tv).performClick();
        MainActivity main = next(loading, MainActivity.class);
        assertTrue(loading.isFinishing());
        // The first tab is the one whose `main_coptic_fragment` is shown while `main_my_fragment`
        // stays hidden.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.main_coptic_fragment).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_my_fragment).isHidden());
    }

    @Test
    public void registerLogsInThenTheDialogLoginReturnsToItsCaller() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        fillRegister(a, PHONE, "pw1", "pw1");
        String code = fetchCode(a, PHONE);
        type(a, R.id.et_register_code, code);
        a.findViewById(R.id.submit_tv).performClick();
        waitFor(a::isFinishing);
        // After registering, the screen starts `MainActivity` and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject row = server.find("user", "phone", PHONE);
        assertEquals("0", row.getString("userStatus"));
        // The stored `userNo` preference must equal the server's `userid` for the new row, and the
        // phone is kept in `Constant.bean`.
        assertEquals(row.getString("userid"), PreferenceUtils.getPrefString(app, "userNo", ""));
        assertEquals(PHONE, Constant.bean.getPhone());

        LoadingActivity host = Robolectric.setupActivity(LoadingActivity.class);
        // `gotoLogin` shows a dialog whose `bt_ok` opens `LoginActivity`. The new login screen is
        // expected to come prefilled with the phone saved by the registration.
        host.gotoLogin();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_ok).performClick();
        LoginActivity again = next(host, LoginActivity.class);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.et_login_name)).getText().toString());
        type(again, R.id.et_login_pwd, "pw1");
        again.onClickLogin(null);
        waitFor(again::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // No further activity is started: the login opened from the dialog only finishes, which
        // returns the user to the screen that asked for it.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        login(PHONE, "right", 0);
        // The server's own error text for a wrong password is read here, so the toast is compared
        // with it instead of a fixed string.
        String errormsg = post("api/v1/user/login", "username", PHONE, "password", "wrong").getString("errormsg");
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // `et_login_name` is left untyped because the screen fills it with the phone from the
        // earlier login.
        type(a, R.id.et_login_pwd, "wrong");
        a.onClickLogin(null);
        toastIs(errormsg);
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        login(PHONE, "old", 0);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.onClickForget(null);
        ForgetActivity a = next(login, ForgetActivity.class);
        String code = fetchCode(a, PHONE);
        type(a, R.id.password, "new");
        type(a, R.id.againpassword, "new");
        // the server checks the code: a wrong one changes nothing
        type(a, R.id.verification_codo, code + "1");
        a.onClickSubmit(null);
        toastIs("找回密码失败");
        // The old password still logs in, which shows the rejected code changed nothing.
        assertTrue(post("api/v1/user/login", "username", PHONE, "password", "old").getBooleanValue("status"));
        type(a, R.id.verification_codo, code);
        a.onClickSubmit(null);
        toastIs("找回密码成功");
        assertTrue(a.isFinishing());
        // The new password now logs in, which proves the reset reached the server.
        assertTrue(post("api/v1/user/login", "username", PHONE, "password", "new").getBooleanValue("status"));
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        login(PHONE, "old", 0);
        ChangePwdActivity a = Robolectric.setupActivity(ChangePwdActivity.class);
        type(a, R.id.et_org_pwd, "bad");
        type(a, R.id.et_new_pwd, "new");
        type(a, R.id.et_sure_pwd, "new");
        a.findViewById(R.id.bt_ok).performClick();
        // A wrong old password is refused and the screen stays open. Retyping only `et_org_pwd` is
        // enough, since the new-password fields keep their text.
        toastIs("原密码错误");
        type(a, R.id.et_org_pwd, "old");
        a.findViewById(R.id.bt_ok).performClick();
        toastIs("密码修改成功");
        assertTrue(a.isFinishing());
        assertTrue(post("api/v1/user/login", "username", PHONE, "password", "new").getBooleanValue("status"));
    }

    @Test
    public void realNameCheckMakesTheUserVerified() {
        login(PHONE, "pw", 0);
        LoadingActivity host = Robolectric.setupActivity(LoadingActivity.class);
        // A freshly seeded account counts as not verified until the dialog succeeds.
        assertFalse(host.isTrueName());
        new DialogReprofile(host).show();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_true_name)).setText("张三");
        ((EditText) d.findViewById(R.id.et_idcard_num)).setText("11010119900307123X");
        d.findViewById(R.id.bt_ok).performClick();
        toastIs("实名认证成功");
        assertTrue(host.isTrueName());
        // The trailing X of the ID number is expected back in lower case.
        assertEquals("11010119900307123x", Constant.bean.getIdcard());
        assertEquals("张三", server.find("user", "phone", PHONE).getString("realname"));
    }

    @Test
    public void agreementPageLoads() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.xieyi_tv).performClick();
        ProtocolActivity a = next(login, ProtocolActivity.class);
        WebView web = a.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        String title = ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
        assertEquals("普通用户使用协议", title);
        // Fetches the page the `WebView` loaded; the "\\A" delimiter makes `next()` return the
        // whole body, which must contain the screen's title.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains(title));
        }
        // an agreement that fails to load closes the spinner
        server.override("GET", "api/v1/html/getAgreement", req -> { throw new IllegalStateException("down"); });
        ProtocolActivity failed = Robolectric.buildActivity(ProtocolActivity.class,
                new Intent(app, ProtocolActivity.class).putExtra("type", 1)).setup().get();
        // With the agreement request throwing, the test only needs `pDialog` to be dismissed.
        waitFor(() -> !failed.pDialog.isShowing());
    }

    @Test
    public void bookingAgreementForwardsTheDoctorToBooking() {
        DoctorBean doctor = new DoctorBean();
        doctor.setLevel("2");
        // Type 2 with `flag` "DoctorDetailsActivity" makes `bt_ok` open booking. Booking is
        // expected to receive the doctor's level and the `usertype` passed through.
        Intent i = new Intent(app, ProtocolActivity.class).putExtra("type", 2)
                .putExtra("flag", "DoctorDetailsActivity").putExtra("DoctorBean", doctor).putExtra("usertype", "13");
        ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class, i).setup().get();
        a.findViewById(R.id.bt_ok).performClick();
        Intent booking = shadowOf(a).getNextStartedActivity();
        assertEquals(AppointDetailActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("2", booking.getStringExtra("level"));
        assertEquals("13", booking.getStringExtra("usertype"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginScreenLinksOpenTheirScreens() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.entrance_tv).performClick();
        assertEquals(SpeLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesBadInputLocallyAndATakenPhoneOnTheServer() {
        login(PHONE, "pw", 0);
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // "12345" is too short for a phone number, so it fails the local format check before any
        // code is involved.
        fillRegister(a, "12345", "pw", "pw");
        a.onClickSubmit(null);
        toastIs("手机号码格式不正确");
        fillRegister(a, "13800000002", "pw", "pw");
        a.onClickSubmit(null);
        // Submitting before any code was requested is refused.
        toastIs("手机验证码没有获取");
        String code = fetchCode(a, "13800000002");
        type(a, R.id.et_register_code, code + "1");
        a.onClickSubmit(null);
        toastIs("验证码输入有误");
        type(a, R.id.et_register_code, code);
        type(a, R.id.et_register_phone, "13800000003");
        a.onClickSubmit(null);
        // The code is right but the phone was changed after it was sent. This case gets its own
        // toast, which differs only by the trailing full stop.
        toastIs("验证码输入有误.");
        fillRegister(a, "13800000002", "pw", "pw2");
        a.onClickSubmit(null);
        toastIs("两次密码输入不一致");
        type(a, R.id.et_register_confirm_pwd, "pw");
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(false);
        // Unticking the agreement makes `submit_tv` unclickable, so `onClickSubmit` is called
        // directly to reach the agreement check.
        assertFalse(a.findViewById(R.id.submit_tv).isClickable());
        a.onClickSubmit(null);
        toastIs("请选择同意协议");
        // None of the refused attempts created the user on the server.
        assertNull(server.find("user", "phone", "13800000002"));
        // the countdown ends after 60 s and the code can be asked for again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s of looper time the 60 s countdown has run out and the button label is reset.
        assertEquals("获取验证码", ((TextView) a.findViewById(R.id.tv_code)).getText().toString());
        // a phone already registered: the server's errormsg
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        fillRegister(a, PHONE, "pw", "pw");
        type(a, R.id.et_register_code, fetchCode(a, PHONE));
        // With the box ticked again, `submit_tv` can be clicked, and the refusal now comes from
        // the server.
        a.findViewById(R.id.submit_tv).performClick();
        toastIs("该手机号已注册");
        // The refused duplicate left exactly one row for the phone.
        assertEquals(1, server.where("user", "phone", PHONE).size());
    }
}
