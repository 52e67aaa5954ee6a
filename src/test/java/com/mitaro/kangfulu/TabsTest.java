/*
 * Checks the main screen's six tabs under Robolectric against the server's tables: switching tabs,
 * lists and searches, posting, the my tab, push refresh, update download, and paging. The helpers
 * find a tab's fragment and its views, count only the data rows behind the header wrapper, send
 * text through a tab's search dialog, and fake finger drags for pull-to-refresh and load-more.
 * Each test waits on the server's results, and some replace a route with one that throws to check
 * how failures are handled. RADIOS and FRAGMENTS line up by index, so tab t's radio button is
 * RADIOS[t] and its fragment is FRAGMENTS[t].
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mitaro.kangfulu.activity.CopticDetailsActivity;
import com.mitaro.kangfulu.activity.DoctorDetailsActivity;
import com.mitaro.kangfulu.activity.HospitaDetailsActivity;
import com.mitaro.kangfulu.activity.LoadingActivity;
import com.mitaro.kangfulu.activity.LoginActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.xlist.XListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

public class TabsTest extends AppTestBase {
    /**
     * Parallel arrays: the same index gives a tab's radio button and its fragment container, in
     * the order coptic, hospital, doctor, interaction, market, my.
     */
    private static final int[] RADIOS = {R.id.main_radio_coptic, R.id.main_radio_hospital, R.id.main_radio_doctor,
            R.id.main_radio_interaction, R.id.main_radio_market, R.id.main_radio_my};
    private static final int[] FRAGMENTS = {R.id.main_coptic_fragment, R.id.main_hospital_fragment, R.id.main_doctor_fragment,
            R.id.main_interaction_fragment, R.id.main_market_fragment, R.id.main_my_fragment};

    private static Fragment fragment(MainActivity m, int id) {
        return m.getSupportFragmentManager().findFragmentById(id);
    }

    private static View in(MainActivity m, int fragment, int id) {
        return fragment(m, fragment).getView().findViewById(id);
    }

    /**
     * Assumes the list has headers; the wrapped adapter's count leaves out the header and footer
     * rows, so an empty list gives 0.
     */
    private static int rows(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Idling after the click lets the fragment transaction and any queued main-thread work run
     * before the test checks.
     */
    private static void tab(MainActivity m, int radio) {
        m.findViewById(radio).performClick();
        idle();
    }

    /** Taps the search (or post) box of a tab and sends this text through the dialog it opens. */
    private static void send(MainActivity m, int fragment, String text) {
        in(m, fragment, R.id.search_et).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.bt_ok).performClick();
    }

    /** Drags a finger down (dy > 0, pull to refresh) or up (dy < 0, load more) over the list. */
    private static void drag(ListView l, int dy) {
        // Every event shares the down time t. Ten moves each travel dy/10, so dy = -300 goes from
        // y 400 to 100 and dy = 400 goes to 800.
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int i = 1; i <= 10; i++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 400 + dy * i / 10, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 400 + dy, 0));
    }

    /**
     * The position counts header rows, so position 2 is the first data row; the intent is checked
     * to open the given class.
     */
    private static Intent opens(MainActivity m, ListView l, int position, Class<?> type) {
        l.performItemClick(null, position, 0);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static AlertDialog updateDialog() {
        // All shown dialogs are scanned rather than the latest one, because a progress dialog may
        // have been shown after the update dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("请升级APP至")) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void tabsSwitchAndMyAsksForLoginWhenNobodyIs() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // The my tab (index 5) is left out, because it redirects when no one is signed in. Each
        // switch must leave exactly one fragment visible and exactly one radio button checked.
        for (int t : new int[]{1, 2, 3, 4, 0}) {
            tab(m, RADIOS[t]);
            for (int i = 0; i < 6; i++) {
                assertEquals(i != t, fragment(m, FRAGMENTS[i]).isHidden());
                assertEquals(i == t, ((RadioButton) m.findViewById(RADIOS[i])).isChecked());
            }
        }
        RadioButton on = m.findViewById(R.id.main_radio_coptic), off = m.findViewById(R.id.main_radio_my);
        // The checked and unchecked radio buttons must differ in both text color and background
        // color.
        assertNotEquals(on.getCurrentTextColor(), off.getCurrentTextColor());
        assertNotEquals(((ColorDrawable) on.getBackground().getCurrent()).getColor(),
                ((ColorDrawable) off.getBackground().getCurrent()).getColor());
        String market = shadowOf((WebView) m.findViewById(R.id.market_webview)).getLastLoadedUrl();
        assertEquals(server.base() + "html/market.html", market);
        // The market page must be the server's market.html, and reading that URL must return a
        // page containing "康复商城".
        assertTrue(new Scanner(new URL(market).openStream(), "UTF-8").useDelimiter("\\A").next().contains("康复商城"));

        // With no one signed in, the my tab starts LoginActivity, stays hidden and hands the
        // checked state back to coptic.
        tab(m, R.id.main_radio_my);
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment(m, R.id.main_my_fragment).isHidden());
        assertTrue(((RadioButton) m.findViewById(R.id.main_radio_coptic)).isChecked());
    }

    @Test
    public void listsShowWhatTheServerHoldsAndSearchNarrowsThem() {
        UserBean doctor = login("13900000001", "pw", 3);
        // The doctor's detail row is changed before the screen opens, so the doctor list and its
        // search find the new hospital name and real name.
        post("api/v1/userDetail/update", "user.userid", doctor.getUserid(), "user.realname", "周新",
                "hospitalName", "新康复中心", "department", "康复科", "levelId", "3");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        ListView coptic = m.findViewById(R.id.copticlistview);
        ViewPager adverts = m.findViewById(R.id.viewPager);
        waitFor(() -> rows(coptic) == 2 && adverts.getAdapter().getCount() == 2);
        // Advancing the main looper by 4 s of clock time lets the advert pager turn by itself from
        // page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, adverts.getCurrentItem());
        send(m, R.id.main_coptic_fragment, "腰椎");
        waitFor(() -> rows(coptic) == 1);
        assertEquals(2, opens(m, coptic, 2, CopticDetailsActivity.class).getIntExtra("id", 0));

        tab(m, R.id.main_radio_hospital);
        ListView hospitals = m.findViewById(R.id.hospitallistview);
        waitFor(() -> rows(hospitals) == 2);
        settle();
        send(m, R.id.main_hospital_fragment, "骨科");
        waitFor(() -> rows(hospitals) == 1);
        assertEquals("902", opens(m, hospitals, 2, HospitaDetailsActivity.class).getStringExtra("userid"));

        tab(m, R.id.main_radio_doctor);
        ListView doctors = m.findViewById(R.id.doctorlistview);
        waitFor(() -> rows(doctors) == 3);
        settle();
        send(m, R.id.main_doctor_fragment, "新康复");
        waitFor(() -> rows(doctors) == 1);
        Intent i = opens(m, doctors, 2, DoctorDetailsActivity.class);
        assertEquals(doctor.getUserid(), i.getStringExtra("userid"));
        assertEquals("周新", i.getStringExtra("realname"));

        // The category popup filters the doctor list: picking position 4 leaves one doctor and
        // writes the chosen level into tv_category.
        m.findViewById(R.id.tv_category).performClick();
        ListView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        levels.performItemClick(null, 4, 0);
        waitFor(() -> rows(doctors) == 1);
        assertEquals("903", opens(m, doctors, 2, DoctorDetailsActivity.class).getStringExtra("userid"));
        assertEquals("主任医师", ((TextView) m.findViewById(R.id.tv_category)).getText().toString());
    }

    @Test
    public void aPostedInteractionIsListedOnRefresh() {
        login("13900000002", "pw", 1);
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        tab(m, R.id.main_radio_interaction);
        ListView list = m.findViewById(R.id.listview);
        send(m, R.id.main_interaction_fragment, "今天开始康复训练");
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = server.find("interaction", "content", "今天开始康复训练");
        // The post carries Constant.registerid, and that value must not be null.
        assertEquals(Constant.registerid, row.getString("registerid"));
        assertNotNull(Constant.registerid);
        // The new post is not in the list until a pull-down refresh brings it in.
        assertEquals(0, rows(list));
        drag(list, 400);
        waitFor(() -> rows(list) == 1);
    }

    /** The text of the QR code in the gallery's only image. */
    private String savedQr() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            Bitmap b = BitmapFactory.decodeStream(resolver.openInputStream(image));
            int[] pixels = new int[b.getWidth() * b.getHeight()];
            b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            LuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        }
    }

    @Test
    public void editingAProfileThatFailedToLoadOpensNothing() {
        login("13900000004", "pw", 1);
        // The user lookup answers with status false and a null result, as it would for a missing
        // user.
        server.override("GET", "api/v1/user/{userid}", req -> new StandInServer.Raw(
                "{\"status\":false,\"result\":null,\"errormsg\":\"用户不存在\"}".getBytes("UTF-8"), "application/json"));
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        tab(m, R.id.main_radio_my);
        waitFor(() -> "用户信息异常，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        m.findViewById(R.id.update_tv).performClick();
        // Drains every started intent, so starting nothing passes and starting LoginActivity
        // passes, but any other screen fails the test.
        for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; ) {
            assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void myTabShowsTheUserAndLogoutReturnsToLoading() throws Exception {
        UserBean u = login("13900000003", "pw", 0);
        // The server row is changed to a real name and status 1 before the tab loads, so the tab
        // must show what the server holds.
        post("api/v1/user/modify", "userid", u.getUserid(), "realname", "钱多", "idcard", "110101199001011234", "userStatus", "1");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        tab(m, R.id.main_radio_my);
        assertFalse(fragment(m, R.id.main_my_fragment).isHidden());
        TextView name = m.findViewById(R.id.tv_true_name);
        waitFor(() -> "钱多".equals(name.getText().toString()));
        assertEquals("13900000003", ((TextView) m.findViewById(R.id.tv_username)).getText().toString());

        m.findViewById(R.id.qr_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        // Saving the QR dialog writes one gallery image whose code is the share URL built from the
        // user's id.
        assertEquals(server.base() + "api/v1/user/share?isuserid=" + u.getUserid(), savedQr());

        m.findViewById(R.id.bt_login_out).performClick();
        assertEquals(LoadingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
        // The default "x" tells an absent key apart from the "" that logout writes.
        assertEquals("", PreferenceUtils.getPrefString(app, "userNo", "x"));
    }

    @Test
    public void aPushMessageRefreshesTheInteractionList() {
        // No one is signed in here: the interaction list loads without a login and is refreshed by
        // the broadcast.
        JSONObject first = new JSONObject();
        first.put("content", "第一条");
        first.put("type", 0);
        server.insert("interaction", first);
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        ListView list = m.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        JSONObject pushed = new JSONObject();
        pushed.put("content", "推送的互动");
        pushed.put("type", 0);
        server.insert("interaction", pushed);
        // setPackage directs the broadcast to the app's own receiver. The extra names the new row
        // by the id the server gave it on insert.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":" + pushed.get("id") + ",\"type\":0}"));
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenTheServersVersionIsHigher() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With versionCode 1 on the server no update dialog appears; raising it to 2 and checking
        // again makes it appear.
        server.table("apk").get(0).put("versionCode", 1);
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        ListView coptic = m.findViewById(R.id.copticlistview);
        waitFor(() -> rows(coptic) == 2);
        settle();
        assertEquals(null, updateDialog());

        server.table("apk").get(0).put("versionCode", 2);
        m.checkUpdateMyServer();
        waitFor(() -> updateDialog() != null);
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(m).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must be as long as the apk the server serves, so the whole file was
        // written.
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File("stubs/server/files/kangfulu.apk").length(), apk.length());

        // a download that fails closes its progress dialog and says so
        m.checkUpdateMyServer();
        waitFor(() -> updateDialog() != null);
        // The server is stopped after the dialog shows, so the download itself fails.
        server.stop();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void theFooterAndAPullUpLoadTheNextPageAndAnEmptyPageEndsTheList() {
        for (int i = 0; i < 10; i++) {
            JSONObject a = new JSONObject();
            a.put("title", "文章" + i);
            server.insert("science", a);
        }
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        XListView l = m.findViewById(R.id.copticlistview);
        // Ten inserted rows plus two seeded rows make twelve: the first page holds 10 and a
        // pull-up loads the other 2.
        waitFor(() -> rows(l) == 10);
        drag(l, -300);
        waitFor(() -> rows(l) == 12);
        View progress = m.findViewById(R.id.xlistview_footer_progressbar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The footer is the last position. With 12 rows plus 2 headers its index is 14, which is
        // rows + 2.
        int footer = l.getCount() - 1;
        assertEquals(rows(l) + 2, footer);
        // Clicking the footer asks for another page, which is empty, so the list stays at 12. A
        // pull-down then reloads only the first page of 10.
        l.performItemClick(null, footer, 0);
        settle();
        assertEquals(12, rows(l));
        drag(l, 400);
        waitFor(() -> rows(l) == 10);
    }

    private static final int[] LISTS = {R.id.copticlistview, R.id.hospitallistview, R.id.doctorlistview};

    /**
     * True while any progress dialog is still showing, so a wait can hold until a request has
     * finished.
     */
    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void loadingMoreSearchResultsKeepsTheKeyword() {
        // Twelve matching rows of each kind go in, so a search's second page must bring the count
        // from 10 to 12 while still using the keyword.
        for (int i = 0; i < 12; i++) {
            JSONObject a = new JSONObject(), h = new JSONObject(), d = new JSONObject();
            a.put("title", "颈椎操" + i);
            server.insert("science", a);
            h.put("userStatus", "4");
            h.put("hospitalName", "骨伤医院" + i);
            server.insert("user", h);
            d.put("userStatus", "3");
            d.put("realname", "程大夫" + i);
            server.insert("user", d);
        }
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        String[] keywords = {"颈椎操", "骨伤医院", "程大夫"};
        for (int t = 0; t < 3; t++) {
            tab(m, RADIOS[t]);
            XListView l = m.findViewById(LISTS[t]);
            waitFor(() -> rows(l) == 10);
            settle();
            send(m, FRAGMENTS[t], keywords[t]);
            waitFor(() -> rows(l) == 10);
            drag(l, -300);
            waitFor(() -> rows(l) > 10);
            assertEquals(12, rows(l));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void aFailedLoadMoreStopsItsSpinnerAndIsAskedForAgain() {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // These routes line up with RADIOS and LISTS by index. Each recorded request throws, and
        // both drags must ask for page 2 and end with the spinner hidden.
        String[] paths = {"api/v1/science/get", "api/v1/userDetail/get", "api/v1/userDetail/getList"};
        List<String> pages = new CopyOnWriteArrayList<>();
        for (int t = 0; t < 3; t++) {
            tab(m, RADIOS[t]);
            XListView l = m.findViewById(LISTS[t]);
            waitFor(() -> rows(l) > 0);
            settle();
            pages.clear();
            server.override("GET", paths[t], req -> {
                pages.add(req.param("page"));
                throw new IllegalStateException("down");
            });
            for (int i = 1; i <= 2; i++) {
                int n = i;
                drag(l, -300);
                waitFor(() -> pages.size() == n && !busy()
                        && l.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
            }
            assertEquals(Arrays.asList("2", "2"), pages);
        }
        // The doctor route still throws, so this search must still send a third request and close
        // its dialog after the failed loads before it.
        send(m, R.id.main_doctor_fragment, "程大夫");
        waitFor(() -> pages.size() == 3 && !busy());
    }
}
