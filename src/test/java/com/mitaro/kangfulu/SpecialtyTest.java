/*
 * Exercises the professional side of the app under Robolectric: each test signs a user in through
 * base-class helpers, opens real activities, clicks their views and then checks both the screen
 * and the server's tables. The private helpers open an activity already set up, type into a view,
 * strip header wrappers from list adapters and capture the next started intent. Tests read shared
 * static state, such as Constant.bean, the latest toast and the latest dialog, right after the
 * action that sets it, because a later action replaces it. Failed requests are produced by
 * overriding a server route with a handler that throws.
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.SpecialtyActivity;
import com.mitaro.kangfulu.activity.specialty.AppointedRecordActivity;
import com.mitaro.kangfulu.activity.specialty.SpeAppointOrderDetailActivity;
import com.mitaro.kangfulu.activity.specialty.SpeCompanyDetailActivity;
import com.mitaro.kangfulu.activity.specialty.SpeHosipitalRegisterActivity;
import com.mitaro.kangfulu.activity.specialty.SpeLoginActivity;
import com.mitaro.kangfulu.activity.specialty.SpePointBeanExchangeActivity;
import com.mitaro.kangfulu.activity.specialty.SpecialtyVideoDetailsActivity;
import com.mitaro.kangfulu.activity.specialty.UpLoadArticlecActivity;
import com.mitaro.kangfulu.bean.SpecialArticleBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.bean.VideoBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.xlist.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpecialtyTest extends AppTestBase {

    /**
     * setup() takes the activity through its start-up lifecycle to a resumed, visible state, so
     * its views and first requests exist before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * The cast to TextView also covers EditText fields; an id that is absent or names another view
     * type throws instead of typing.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * The one-element array lets the lambda keep the intent it saw, because getNextStartedActivity
     * removes each intent from the queue and a second call would not return it again.
     */
    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void interactionTabOnlyForProfessionals() {
        // With status 1 the interaction tab is refused. The next lines check all three results of
        // that refusal: the toast, the fragment still hidden and the radio moved back to articles.
        login("13900000001", "123456", 1);
        SpecialtyActivity a = open(SpecialtyActivity.class);
        a.findViewById(R.id.main_radio_interaction_specialty).performClick();
        assertEquals(a.getString(R.string.tips_no_spe), ShadowToast.getTextOfLatestToast());
        assertTrue(a.specialtyInteractionFragment.isHidden());
        assertTrue(a.main_radio_articles.isChecked());
        Constant.bean = null; // signed in, but the user record not loaded
        // With no user record loaded, both the interaction and the video tab are refused, and
        // neither fragment becomes visible.
        a.findViewById(R.id.main_radio_interaction_specialty).performClick();
        a.findViewById(R.id.main_radio_video_specialty).performClick();
        assertTrue(a.specialtyInteractionFragment.isHidden() && a.specialtyVideoFragment.isHidden());

        a.findViewById(R.id.main_radio_show_specialty).performClick();
        ListView show = a.findViewById(R.id.showlistview);
        waitFor(() -> rows(show).getCount() > 0);
        show.performItemClick(null, 2, 0);
        Intent detail = started(a);
        assertEquals(SpeCompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.table("equipment").get(0).getIntValue("id"), detail.getIntExtra("id", 0));

        // Signs in again with status 3 on the same open activity; the tab check reads the current
        // user when it is clicked, so no reopen is needed.
        login("13900000002", "123456", 3);
        a.findViewById(R.id.main_radio_interaction_specialty).performClick();
        idle();
        assertFalse(a.specialtyInteractionFragment.isHidden());
        ListView list = a.specialtyInteractionFragment.getView().findViewById(R.id.listview);
        a.specialtyInteractionFragment.getView().findViewById(R.id.search_et).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_input)).setText("术后第几天可以下床？");
        d.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // Posting alone does not refresh the list: it stays empty until the push below arrives.
        assertEquals(0, rows(list).getCount());
        // Builds a push payload naming the newest interaction by the table's size with type 1 and
        // sends it through the app's handler; only this makes the list fetch the new row.
        Message push = app.handler.obtainMessage();
        push.obj = "{\"id\":" + server.table("interaction").size() + ",\"type\":1}";
        push.sendToTarget();
        waitFor(() -> rows(list).getCount() == 1);
    }

    @Test
    public void professionalSignsUpLogsInAndStaysSignedIn() throws Exception {
        SpeLoginActivity s = open(SpeLoginActivity.class);
        s.findViewById(R.id.rb_hosipital).performClick();
        type(s, R.id.et_register_name, "康复医院");
        type(s, R.id.et_register_phone, "13900000003");
        // The code request turns the button into a countdown, so the wait for "秒" shows the
        // request went out; the code is then read from the server's smscode row for that phone.
        s.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_code)).getText().toString().contains("秒"));
        type(s, R.id.et_register_code, server.find("smscode", "phone", "13900000003").getString("code"));
        type(s, R.id.et_register_pwd, "pw1234");
        type(s, R.id.et_register_confirm_pwd, "pw1234");
        s.findViewById(R.id.submit_tv).performClick();
        Intent next = started(s);
        assertEquals(SpeHosipitalRegisterActivity.class.getName(), next.getComponent().getClassName());
        // Sign-up as a hospital gives status 4, both in the intent passed to the next screen and
        // as the string "4" on the server's user row.
        assertEquals(4, next.getIntExtra("userStatus", 0));
        assertEquals("4", server.find("user", "phone", "13900000003").getString("userStatus"));

        // Only the password is typed into a fresh login screen, so the phone number must already
        // be filled in from the sign-up.
        SpeLoginActivity l = open(SpeLoginActivity.class);
        type(l, R.id.et_login_pwd, "pw1234");
        l.findViewById(R.id.login_tv).performClick();
        assertEquals(MainActivity.class.getName(), started(l).getComponent().getClassName());

        // Clearing the bean and running the application's onCreate again acts as a restart; the
        // user must be restored from what login kept, not from memory.
        Constant.bean = null;
        app.onCreate(); // the app starts again
        assertEquals("4", Constant.bean.getUserStatus());
        SpecialtyActivity a = open(SpecialtyActivity.class);
        // The restored status 4 user is allowed into the video tab, which is refused when there is
        // no user record.
        a.findViewById(R.id.main_radio_video_specialty).performClick();
        idle();
        assertFalse(a.specialtyVideoFragment.isHidden());
    }

    @Test
    public void uploadedArticlesListInTheirTabs() throws Exception {
        login("13900000004", "123456", 3);
        UpLoadArticlecActivity u = open(UpLoadArticlecActivity.class);
        type(u, R.id.et_title, "居家康复的三个误区");
        type(u, R.id.et_auther, "周医生");
        type(u, R.id.et_unit, "社区医院");
        type(u, R.id.et_article, "误区一：只靠休息。");
        // In its default mode the screen uploads a specialty article and finishes itself when the
        // upload succeeds.
        u.findViewById(R.id.bt_upload).performClick();
        waitFor(u::isFinishing);

        UpLoadArticlecActivity w = open(UpLoadArticlecActivity.class);
        // Switches the screen to a science article, which is sent together with an attached file.
        w.findViewById(R.id.bt_coptic).performClick();
        type(w, R.id.et_title, "颈椎病自我锻炼");
        type(w, R.id.et_auther, "吴医生");
        type(w, R.id.et_unit, "骨科医院");
        // A temp file with known bytes lets the stored object be compared byte for byte after the
        // upload.
        File doc = File.createTempFile("guide", ".docx");
        Files.write(doc.toPath(), "word bytes".getBytes("UTF-8"));
        // The select button first shows a confirm dialog, and only its OK starts the content
        // picker for a result.
        w.findViewById(R.id.tv_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The first upload is made to fail, and the second click on the same screen must still
        // succeed, so a failure leaves the form usable.
        uploadFails(w, () -> w.findViewById(R.id.bt_upload).performClick());
        w.findViewById(R.id.bt_upload).performClick();
        waitFor(w::isFinishing);
        String fileUrl = server.find("science", "title", "颈椎病自我锻炼").getString("fileUrl");
        // The stored fileUrl is Constant.OSSURL followed by the object key, so cutting off that
        // prefix gives the key to look up on the server.
        assertTrue(Arrays.equals("word bytes".getBytes("UTF-8"), server.object(fileUrl.substring(Constant.OSSURL.length()))));

        // Specialty articles are listed in SpecialtyActivity, while science articles appear in the
        // coptic tab of MainActivity; each new title must be the first row of its own list.
        SpecialtyActivity a = open(SpecialtyActivity.class);
        ListView spe = a.findViewById(R.id.specialtyatricleslistview);
        waitFor(() -> rows(spe).getCount() > 0);
        assertEquals("居家康复的三个误区", ((SpecialArticleBean) rows(spe).getItem(0)).getTitle());
        MainActivity m = open(MainActivity.class);
        ListView science = m.copticFragment.getView().findViewById(R.id.copticlistview);
        waitFor(() -> rows(science).getCount() > 0);
        assertEquals("颈椎病自我锻炼", ((SpecialArticleBean) rows(science).getItem(0)).getTitle());
    }

    @Test
    public void videoPraiseRaisesItsCount() {
        login("13900000005", "123456", 3);
        SpecialtyActivity a = open(SpecialtyActivity.class);
        a.findViewById(R.id.main_radio_video_specialty).performClick();
        ListView list = a.specialtyVideoFragment.getView().findViewById(R.id.listview);
        waitFor(() -> rows(list).getCount() > 0);
        list.performItemClick(null, 2, 0);
        Intent open = started(a);
        VideoBean video = (VideoBean) open.getSerializableExtra("video");
        int before = video.getPraseNumber();
        // The captured intent is passed to buildActivity so the details screen reads the same
        // serialized VideoBean.
        SpecialtyVideoDetailsActivity d = Robolectric.buildActivity(SpecialtyVideoDetailsActivity.class, open).setup().get();
        d.findViewById(R.id.iv_bg).performClick();
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(video.getVideoUrl(), play.getDataString());

        // A praise tap must update the label to "点赞N次" and raise the server's praseNumber by one.
        // For example, before = 7 gives "点赞8次" and a stored value of 8.
        d.findViewById(R.id.praisenum).performClick();
        waitFor(() -> ("点赞" + (before + 1) + "次").equals(((TextView) d.findViewById(R.id.praisenum)).getText().toString()));
        assertEquals(before + 1, server.find("video", "id", video.getId()).getIntValue("praseNumber"));
        // The refresh reloads the list from the server, so the first row must now carry the raised
        // count rather than a cached one.
        a.specialtyVideoFragment.onRefresh();
        waitFor(() -> ((VideoBean) rows(list).getItem(0)).getPraseNumber() == before + 1);
    }

    @Test
    public void pointsExchangeChangesTheKeptBalance() {
        UserBean me = login("13900000006", "123456", 3);
        JSONObject row = server.find("user", "userid", me.getUserid());
        // The gold is put straight onto the server's row object, and the test later reads the same
        // object to see what the exchange changed.
        row.put("gold", 250000);
        SpePointBeanExchangeActivity p = open(SpePointBeanExchangeActivity.class);
        TextView total = p.findViewById(R.id.tv_totalGold);
        // Waits until the first load has shown its total and closed its progress dialog, so the
        // clicks below act on loaded state.
        waitFor(() -> "0豆".equals(total.getText().toString()) && !p.pDialog.isShowing());
        // Two steps of jia followed by the gold exchange end with 50000 beans, and gold falls from
        // 250000 to 50000.
        p.findViewById(R.id.jia).performClick();
        p.findViewById(R.id.jia).performClick();
        p.findViewById(R.id.tv_gold).performClick();
        waitFor(() -> "50000豆".equals(((TextView) p.findViewById(R.id.tv_beans)).getText().toString()));
        assertEquals(50000, row.getIntValue("gold"));

        // One step of jia1 followed by the video exchange is refused with a toast, and gold stays
        // at 50000.
        p.findViewById(R.id.jia1).performClick();
        p.findViewById(R.id.tv_video).performClick();
        waitFor(() -> "康复豆不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50000, row.getIntValue("gold"));
    }

    @Test
    public void receivedOrdersPageThrough() {
        // The doctor signs in last, so the doctor is the current user and the screen lists orders
        // the doctor received.
        UserBean patient = login("13900000007", "123456", 1);
        String doctor = login("13900000008", "123456", 3).getUserid();
        for (int i = 0; i < 12; i++) {
            // Twelve bookings are made one day ahead (86400000 ms) so that two pages are needed.
            JSONObject r = post("api/v1/prepare/create", "isuserid", patient.getUserid(), "userid", doctor, "type", "1",
                    "preTime", String.valueOf(System.currentTimeMillis() + 86400000L), "suffererName", "病人" + i);
            assertTrue(r.toJSONString(), r.getBooleanValue("status"));
        }
        ActivityController<AppointedRecordActivity> c = Robolectric.buildActivity(AppointedRecordActivity.class).setup();
        AppointedRecordActivity r = c.get();
        ListView list = r.findViewById(R.id.listview);
        // This list's count is read straight from the ListView, so the first page shows as exactly
        // 10.
        waitFor(() -> list.getCount() == 10);
        // Moving the selection to the last row and then sending an idle scroll state by hand is
        // what makes the screen request the next page, which brings the count to 12.
        list.setSelection(9);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 12);

        // The last row, position 11, carries the first order the server stored, so the list shows
        // orders in the reverse of their creation order.
        list.performItemClick(null, 11, 0);
        Intent detail = started(r);
        assertEquals(SpeAppointOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject first = server.where("prepare", "userid", doctor).get(0);
        assertEquals(first.getIntValue("id"), detail.getIntExtra("id", 0));
        assertNotNull(detail.getStringExtra("OrderStatusV2"));

        // Every order query now throws. A pause and resume reloads the list, and after the failed
        // load it is empty rather than still showing the old rows.
        server.override("GET", "api/v1/prepare/find", req -> { throw new IllegalStateException("down"); });
        c.pause().resume();
        waitFor(() -> !r.pDialog.isShowing());
        assertEquals(0, list.getCount());
    }

    /**
     * Opens the fragment's search dialog, fills in the text and confirms it, in the same way a
     * user would.
     */
    private static void search(Fragment f, String text) {
        f.getView().findViewById(R.id.search_et).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void searchesKeepTheirKeywordWholeAndRedrawTheList() {
        login("13900000009", "123456", 3);
        JSONObject e = new JSONObject();
        // The name contains '&', so the search only matches if the keyword reaches the server
        // intact.
        e.put("equipmentName", "康健&理疗中心");
        server.insert("equipment", e);
        SpecialtyActivity a = open(SpecialtyActivity.class);
        a.findViewById(R.id.main_radio_show_specialty).performClick();
        ListView show = a.findViewById(R.id.showlistview);
        // Three rows are the two seeded rows plus the one just inserted; settle() then lets
        // pending work finish before the search.
        waitFor(() -> rows(show).getCount() == 3);
        settle();
        search(a.showSquipmentFragment, "康健&理疗");
        waitFor(() -> rows(show).getCount() > 0);
        assertEquals(1, rows(show).getCount());

        a.findViewById(R.id.main_radio_video_specialty).performClick();
        ListView videos = a.specialtyVideoFragment.getView().findViewById(R.id.listview);
        waitFor(() -> rows(videos).getCount() > 0);
        // A search with no match leaves only the two headers and the footer, so the previous rows
        // must have been cleared.
        search(a.specialtyVideoFragment, "没有这个视频");
        assertEquals(3, videos.getCount()); // the two headers and the footer
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        login("13900000010", "123456", 3);
        SpecialtyActivity a = open(SpecialtyActivity.class);
        XListView.IXListViewListener[] lists = {a.showSquipmentFragment, a.specialtyArticlesFragment, a.specialtyVideoFragment};
        String[] paths = {"api/v1/equipment/getList", "api/v1/article/get", "api/v1/video/getList"};
        ListView[] views = {a.findViewById(R.id.showlistview), a.findViewById(R.id.specialtyatricleslistview),
                a.specialtyVideoFragment.getView().findViewById(R.id.listview)};
        for (ListView v : views) waitFor(() -> rows(v).getCount() > 0);
        // The same check runs for all three fragments: the route records the page it was asked for
        // and then throws. Two load-more calls must both ask for page 2, so a failed page does not
        // advance the counter.
        for (int i = 0; i < 3; i++) {
            List<String> pages = new CopyOnWriteArrayList<>();
            server.override("GET", paths[i], req -> {
                pages.add(req.param("page"));
                throw new IllegalStateException("down");
            });
            lists[i].onLoadMore();
            // Waits for the first request and for its dialog to close, so the second call starts
            // only after the first has fully failed.
            waitFor(() -> pages.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
            settle();
            lists[i].onLoadMore();
            waitFor(() -> pages.size() == 2);
            assertEquals(Arrays.asList("2", "2"), pages);
        }
    }
}
