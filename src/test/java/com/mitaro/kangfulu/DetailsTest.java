/*
 * Covers the detail screens for articles, doctors and hospitals, plus customer service and
 * sharing, under Robolectric against the test server. Helpers seed rows directly. provider inserts
 * a doctor or hospital user with nested details and, when service types are given, stores them
 * through the update endpoint. article inserts a row and returns an intent carrying its id. Tests
 * then sign in with varying login arguments and check which path a tap takes (agreement screen,
 * booking form or refusal toast) and that comments, praise and messages reach the server tables.
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.activity.AppointDetailActivity;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.activity.CopticDetailsActivity;
import com.mitaro.kangfulu.activity.CustomerServiceActivity;
import com.mitaro.kangfulu.activity.DoctorDetailsActivity;
import com.mitaro.kangfulu.activity.HistoryMsgActivity;
import com.mitaro.kangfulu.activity.HospitaDetailsActivity;
import com.mitaro.kangfulu.activity.LoginActivity;
import com.mitaro.kangfulu.activity.ProductHtmlActivity;
import com.mitaro.kangfulu.activity.ProtocolActivity;
import com.mitaro.kangfulu.activity.RecommendActivity;
import com.mitaro.kangfulu.activity.ShowBigImageActivity;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.bean.HospitalBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits for the activity to start the next one and returns its intent. */
    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void waitToast(String msg) {
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A doctor (status 3) or hospital (status 4) on the server, offering these service types. */
    private JSONObject provider(String userid, String status, String level, String... types) {
        // The details hold the hospital name, department and logo. levelName is filled only when a
        // level is given, so a null level leaves the doctor with an empty title.
        JSONObject d = new JSONObject();
        d.put("hospitalName", "康复医院");
        d.put("department", "康复科");
        d.put("levelName", level == null ? "" : "主治医师");
        d.put("level", level);
        d.put("hospitalLogo", server.base() + "oss/logo.png");
        JSONObject u = new JSONObject();
        u.put("userid", userid);
        u.put("realname", "王医生");
        u.put("userStatus", status);
        u.put("avatar", server.base() + "oss/avatar.png");
        u.put("details", d);
        // The user is inserted without types, and the post below adds them only when some are
        // given. A provider with none is refused for booking with 暂未开通预约功能.
        server.insert("user", u);
        // the kinds of service, stored as a registration stores them
        if (types.length > 0) post("api/v1/userDetail/update", "user.userid", userid, "user.types", String.join(",", types));
        return u;
    }

    private Intent article(String table, int praise) {
        JSONObject a = new JSONObject();
        a.put("title", table + "标题");
        a.put("author", "李四");
        a.put("workunit", "康复中心");
        // createtime, praise and read counts are fixed, so the screen's formatted counters can be
        // predicted.
        a.put("createtime", 0L);
        a.put("praisenumber", praise);
        a.put("readnumber", 7);
        a.put("html", server.base() + "files/" + table + ".html");
        // The intent carries only the new row's id, and the screen loads everything else from the
        // server.
        return new Intent().putExtra("id", server.insert(table, a).getIntValue("id"));
    }

    @Test
    public void articleOpensWithServerDataAndPraiseRaisesCount() {
        login("13800000001", "123456", 2);
        // The same checks run for both tables. science is opened with isCommon true and article
        // with type 1, and these extras pick the table the screen reads.
        for (String table : new String[]{"science", "article"}) {
            Intent i = article(table, 4);
            CopticDetailsActivity a = open(CopticDetailsActivity.class,
                    table.equals("science") ? i.putExtra("isCommon", true) : i.putExtra("type", 1));
            waitFor(() -> text(a, R.id.tv_article_name).equals(table + "标题"));
            assertEquals("李四", text(a, R.id.tv_name));
            // The row holds 7 reads, and opening the screen counts one more, so 8 is shown.
            assertEquals("阅读      8次", text(a, R.id.tv_read_times));
            assertEquals(server.base() + "files/" + table + ".html", shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
            a.findViewById(R.id.tv_praise_times).performClick();
            // Praise goes from 4 to 5, both on screen and on the server row.
            waitFor(() -> text(a, R.id.tv_praise_times).equals("点赞      5次"));
            assertEquals(5, server.find(table, "title", table + "标题").getIntValue("praisenumber"));
            a.onClickShare(null);
            // next returns the chooser intent, and the share intent itself sits inside it as
            // EXTRA_INTENT.
            Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(table + ".html"));
        }
    }

    @Test
    public void commentOnDoctorIsStoredAndListed() {
        // d1 has level "3", shown as 主治医师, and no service types.
        provider("d1", "3", "3");
        login("13800000002", "123456", 2);
        DoctorDetailsActivity a = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d1").putExtra("realname", "王医生"));
        // tv_heal shows the level name, which exists only because a level was given.
        waitFor(() -> text(a, R.id.tv_heal).equals("主治医师"));
        a.findViewById(R.id.tv_comment2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("很专业");
        d.findViewById(R.id.bt_ok).performClick();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The counter and the list both update after the save, and the row's name field holds the
        // commenting account's phone.
        assertEquals("点评   1次", text(a, R.id.tv_comment_num));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("很专业", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Saving a comment also raises commentNumber on the doctor's user row.
        assertEquals(1, server.find("user", "userid", "d1").getIntValue("commentNumber"));
        a.findViewById(R.id.iv_logo).performClick();
        Intent big = next(a);
        assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        // Tapping the avatar passes its URL to ShowBigImageActivity, and tapping the big image
        // closes that screen.
        assertEquals(server.base() + "oss/avatar.png", big.getStringExtra("url"));
        ShowBigImageActivity image = open(ShowBigImageActivity.class, big);
        image.findViewById(R.id.iv_image).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void bookingFromHospitalFollowsGetJudge() {
        // h1 offers types "0" and "1" and h2 none. The login argument 1 versus 2 then decides
        // between the agreement and the form.
        provider("h1", "4", null, "0", "1");
        provider("h2", "4", null);
        login("13800000003", "123456", 1);
        HospitaDetailsActivity a = open(HospitaDetailsActivity.class, new Intent().putExtra("userid", "h1"));
        waitFor(() -> text(a, R.id.tv_hosipital_name).equals("康复医院"));
        a.findViewById(R.id.tv_appoint_online).performClick();
        // Signed in with 1, booking first opens the agreement with type 2, carrying the hospital
        // and usertype "01".
        Intent agreement = next(a);
        assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(2, agreement.getIntExtra("type", 0));
        assertEquals("01", agreement.getStringExtra("usertype"));
        assertEquals("h1", ((HospitalBean) agreement.getSerializableExtra("HospitalBean")).getUserid());

        // Signing in again with 2 on the same open screen sends the tap straight to the booking
        // form, so the login is read at tap time.
        login("13800000004", "123456", 2);
        a.findViewById(R.id.tv_appoint_online).performClick();
        Intent form = next(a);
        assertEquals(AppointDetailActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("HospitaDetailsActivity", form.getStringExtra("flag"));

        // h2 has no service types, so booking from it is refused.
        HospitaDetailsActivity none = open(HospitaDetailsActivity.class, new Intent().putExtra("userid", "h2"));
        waitFor(() -> text(none, R.id.tv_hosipital_name).equals("康复医院"));
        none.findViewById(R.id.tv_appoint_online).performClick();
        waitToast("暂未开通预约功能");
    }

    @Test
    public void customerServiceMessageIsStoredAndShownInHistory() {
        login("13800000005", "123456", 2);
        CustomerServiceActivity a = open(CustomerServiceActivity.class, new Intent());
        // The phone number shown comes from the server, and the same number is dialled later.
        waitFor(() -> text(a, R.id.tv_phone).startsWith("400-800-1234"));
        a.findViewById(R.id.bt_ok).performClick();
        // An empty message is refused at once, before any server call.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("周末上班吗");
        a.findViewById(R.id.bt_ok).performClick();
        waitToast("留言成功");
        // A saved message clears the input and adds exactly one message row.
        assertEquals("", text(a, R.id.et_content));
        assertEquals(1, server.table("message").size());
        a.findViewById(R.id.bt_history).performClick();
        HistoryMsgActivity h = open(HistoryMsgActivity.class, next(a));
        ListView list = h.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView leave = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_leave);
        assertEquals("周末上班吗", leave.getText().toString());
        // callCustomerService opens the dialer with a tel: URI rather than placing the call.
        a.callCustomerService(null);
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void loggedOutPraiseAsksToLogIn() {
        Intent i = article("science", 4);
        // No one is signed in here, and praising needs a signed-in user.
        CopticDetailsActivity a = open(CopticDetailsActivity.class, i);
        waitFor(() -> text(a, R.id.tv_article_name).equals("science标题"));
        a.findViewById(R.id.tv_praise_times).performClick();
        // The dialog's OK opens LoginActivity tagged with a "dialog" extra, and the praise count
        // stays at 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent login = next(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("dialog", login.getStringExtra("dialog"));
        assertEquals(4, server.find("science", "title", "science标题").getIntValue("praisenumber"));
    }

    @Test
    public void commentNeedsRealNameAndRefusesEmptyText() {
        provider("d1", "3", "3");
        // Signed in with 0, the comment tap shows a dialog asking for an ID card number instead of
        // the comment input.
        login("13800000006", "123456", 0);
        DoctorDetailsActivity a = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d1"));
        waitFor(() -> text(a, R.id.tv_heal).equals("主治医师"));
        a.findViewById(R.id.tv_comment_num).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_idcard_num));

        login("13800000007", "123456", 2);
        // Signed in with 2, the input dialog shows. An empty text is refused, the dialog stays
        // open and nothing is saved.
        a.findViewById(R.id.tv_comment_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_ok).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertTrue(server.table("userComment").isEmpty());
    }

    @Test
    public void doctorBookingCarriesLevelAndIsForCommonUsersOnly() {
        // d1 has a level and type "2"; d2 has type "2" but no level.
        provider("d1", "3", "3", "2");
        provider("d2", "3", null, "2");
        login("13800000008", "123456", 3);
        DoctorDetailsActivity a = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d1"));
        waitFor(() -> text(a, R.id.tv_heal).equals("主治医师"));
        // Signed in with 3, booking a doctor is refused with a toast shown at once.
        a.findViewById(R.id.tv_appoint_online).performClick();
        assertEquals("此功能暂时只向普通用户开放", ShadowToast.getTextOfLatestToast());

        login("13800000009", "123456", 1);
        a.findViewById(R.id.tv_appoint_online).performClick();
        Intent agreement = next(a);
        assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement intent carries the doctor's level and the DoctorBean for the form that
        // follows.
        assertEquals("3", agreement.getStringExtra("level"));
        assertEquals("王医生", ((DoctorBean) agreement.getSerializableExtra("DoctorBean")).getRealname());

        DoctorDetailsActivity noLevel = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d2"));
        waitFor(() -> text(noLevel, R.id.tv_address).equals("康复医院"));
        // Without a level, booking is refused even though a service type is stored.
        noLevel.findViewById(R.id.tv_appoint_online).performClick();
        waitToast("暂未开通预约功能");

        // a doctor whose details did not load is not booked either when no agreement comes first
        login("13800000011", "123456", 2);
        // d3 does not exist yet, so its details fail to load. Waiting for the spinner to close
        // makes sure that load is over.
        DoctorDetailsActivity none = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d3"));
        waitFor(() -> !none.pDialog.isShowing());
        // Adding d3 afterwards does not change the outcome, because the screen keeps what it
        // loaded.
        provider("d3", "3", "3", "2");
        // The latest toast already reads the same refusal from noLevel, so it is cleared so that
        // waitToast sees a new one.
        ShadowToast.reset();
        none.findViewById(R.id.tv_appoint_online).performClick();
        waitToast("暂未开通预约功能");
        // Nothing starts, so neither an agreement nor a form opens.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    /**
     * Opens the comment dialog through tv_comment2 and submits a fixed text; used for both the
     * doctor and hospital screens.
     */
    private static void comment(Activity a) {
        a.findViewById(R.id.tv_comment2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("很专业");
        d.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void aCommentWhoseListFailsToReloadOrThatFailsLeavesTheScreenUsable() {
        provider("d1", "3", "3");
        provider("h1", "4", null);
        login("13800000012", "123456", 2);
        // One existing comment on h1 makes the hospital list start with one row.
        post("api/v1/userComment/save", "userid", "h1", "isuserid", "x", "content", "很好", "type", "1");
        DoctorDetailsActivity doctor = open(DoctorDetailsActivity.class, new Intent().putExtra("userid", "d1"));
        HospitaDetailsActivity hospital = open(HospitaDetailsActivity.class, new Intent().putExtra("userid", "h1"));
        ListView list = hospital.findViewById(R.id.listview);
        // Waits for both screens to finish loading before the endpoints are broken.
        waitFor(() -> list.getCount() == 1 && !doctor.pDialog.isShowing());
        // the comment is taken but the list fails to reload: the emptied list is told so
        server.override("GET", "api/v1/userComment/get", req -> { throw new IllegalStateException("down"); });
        comment(hospital);
        waitToast("评论成功");
        // AdapterView's count follows its adapter only after the adapter reports a change, so
        // equal counts show the emptied list was notified.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // a comment that fails closes the spinner
        server.override("POST", "api/v1/userComment/save", req -> { throw new IllegalStateException("down"); });
        for (BaseActivity a : new BaseActivity[]{doctor, hospital}) {
            comment(a);
            // The spinner shows as soon as the comment is sent and must close once the save fails.
            assertTrue(a.pDialog.isShowing());
            waitFor(() -> !a.pDialog.isShowing());
        }
    }

    @Test
    public void recommendAndProductPagesShowAndShare() {
        // The recommend page loads a share link built from the signed-in user's id.
        String link = server.base() + "api/v1/user/share?isuserid=" + login("13800000010", "123456", 2).getUserid();
        RecommendActivity r = open(RecommendActivity.class, new Intent());
        ImageView qr = r.findViewById(R.id.iv_show);
        // A QR image is set, and tapping it offers a save button.
        assertNotNull(qr.getDrawable());
        assertEquals(link, shadowOf((android.webkit.WebView) r.findViewById(R.id.webview)).getLastLoadedUrl());
        qr.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_save));

        ProductHtmlActivity p = open(ProductHtmlActivity.class, new Intent().putExtra("url", server.base() + "files/p.html").putExtra("title", "护膝"));
        // The header is fixed, while the passed title becomes the share subject.
        assertEquals("产品介绍", text(p, R.id.tv_title));
        p.onClickShare(null);
        Intent share = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("护膝", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("files/p.html"));
    }
}
