/*
 * Drives the booking and payment screens end to end under Robolectric against the test server. A
 * booking form or picker creates an order row, the pay screen spends points and coupons, and a
 * stubbed pay result decides whether the order detail opens. Each test signs in one user and adds
 * a hospital account h1 that the orders point to. Small helpers open activities, wait for the next
 * started intent or toast, and tap pay channels. PayTask's result status is shared static state:
 * tests set "9000" before a successful payment, and the @After hook puts back "6001".
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.mitaro.kangfulu.activity.AppointDetailActivity;
import com.mitaro.kangfulu.activity.AppointOrderDetailActivity;
import com.mitaro.kangfulu.activity.AppointSumActivity;
import com.mitaro.kangfulu.activity.ChangeProfileActivity;
import com.mitaro.kangfulu.activity.CreateOrderOKActivity;
import com.mitaro.kangfulu.activity.HomeTrainActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.MyCounpounsActivity;
import com.mitaro.kangfulu.activity.ReplenishProfitActivity;
import com.mitaro.kangfulu.activity.SelectAppointActivity;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.bean.HospitalBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.views.KCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestBase {
    /**
     * Userid of the account signed in before each test. The order and points checks read its user
     * row.
     */
    private String me;

    @Before
    public void signIn() {
        // Each test starts signed in, and the returned user's id becomes the booking party
        // (isuserid) of every order.
        me = login("13900000001", "pw123456", 1).getUserid();
        // Hospital account h1 gets userStatus "4", the status DetailsTest uses for hospitals, so
        // bookings and comments have a provider row to land on.
        JSONObject h = new JSONObject();
        h.put("userid", "h1");
        h.put("realname", "康复医院");
        h.put("userStatus", "4");
        h.put("hospitalName", "康复医院");
        h.put("department", "康复科");
        server.insert("user", h);
    }

    @After
    public void unpaid() {
        // Put back after every test so the next one starts with "6001", under which a pay attempt
        // ends as a cancel. The success cases set "9000" themselves.
        PayTask.setResultStatus("6001");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Starts happen after asynchronous server calls, so this polls the shadow first and only
        // then consumes the intent. getNextStartedActivity removes it, so a second call waits for
        // a further start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void waitToast(String msg) {
        // Only the latest toast is compared, so an older toast with the same text that is still
        // latest satisfies the wait at once.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // requests made while it starts are already sent on return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the pay channel in the ChooseDialog once it shows. */
    private static void choose(int id) {
        // The channel dialog appears only after the pay click's own work. This waits until the
        // newest dialog is showing and holds the requested view before clicking it.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** An in-hospital order of 300 yuan booked on the server, as prepare/create answers it. */
    private JSONObject order() {
        // preTime is one day ahead (86400000 ms), so the booking lies in the future. The later
        // checks rely on the answer's price of 300, not on the money fields posted here.
        JSONObject o = post("api/v1/prepare/create", "isuserid", me, "userid", "h1", "object", "康复医院 康复科",
                "way", "康复住院", "type", "0", "toltalMoney", "1", "actualPrice", "1", "requirement", "",
                "preTime", "" + (System.currentTimeMillis() + 86400000L), "useNumber", "0", "suffererName", "张三", "expendId", "-1");
        return o.getJSONObject("result");
    }

    private CreateOrderOKActivity payScreen(JSONObject o) {
        // The pay screen takes the order as a serialized AppointOrderBean in the "appointOrder"
        // extra, the same extra the booking form passes.
        AppointOrderBean b = o.toJavaObject(AppointOrderBean.class);
        CreateOrderOKActivity a = open(CreateOrderOKActivity.class, new Intent().putExtra("appointOrder", b));
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        return a;
    }

    /** Picks day 15 of the shown month + `months` and the first slot; returns the picker's result. */
    private static SelectAppointActivity pick(Intent i, int months) {
        // Each rl_next or rl_last click moves the calendar one month. With months = 1 the 15th is
        // always in the future; with -1 it is always in the past.
        SelectAppointActivity s = open(SelectAppointActivity.class, i);
        KCalendar cal = s.findViewById(R.id.calendar);
        for (int m = 0; m < Math.abs(months); m++) s.findViewById(months > 0 ? R.id.rl_next : R.id.rl_last).performClick();
        // Day cells are found by a tag of four-digit year, two-digit month and 15日. The month
        // header uses unpadded numbers, as the assert checks.
        String day = String.format("%04d年%02d月15日", cal.getCalendarYear(), cal.getCalendarMonth());
        assertEquals(cal.getCalendarYear() + "年" + cal.getCalendarMonth() + "月", text(s, R.id.tv_month));
        cal.findViewWithTag(day).performClick();
        // bt_ok either finishes with the chosen slot as the result or refuses with a toast, and
        // callers check which.
        s.findViewById(R.id.bt_ok).performClick();
        return s;
    }

    @Test
    public void bookInHospitalVisitMakesTheOrder() {
        HospitalBean h = new HospitalBean();
        h.setUserid("h1");
        h.setHospitalName("康复医院");
        h.setDepartment("康复科");
        AppointDetailActivity a = open(AppointDetailActivity.class, new Intent()
                .putExtra("flag", "HospitaDetailsActivity").putExtra("HospitalBean", h).putExtra("usertype", "01"));
        // Booked from a hospital with usertype "01", the form hides the home-health option.
        assertEquals(View.GONE, a.findViewById(R.id.tv_home_health).getVisibility());
        // The coupon count loads from the server; the signed-in user holds two coupons, as the
        // coupon list later shows.
        waitFor(() -> text(a, R.id.tv_Coupouns).equals("2张优惠券"));
        a.findViewById(R.id.tv_in_diagnosis).performClick();
        // Choosing the in-hospital way makes the form load the price of 300 from the server.
        waitFor(() -> text(a, R.id.tv_price).equals("300.0元"));
        a.findViewById(R.id.tv_date).performClick();
        Intent toPicker = next(a);
        // The in-hospital way opens the picker with appointType 0.
        assertEquals(0, toPicker.getIntExtra("appointType", -1));
        SelectAppointActivity s = pick(toPicker, 1);
        assertTrue(s.isFinishing());
        // Robolectric does not deliver the picker's result by itself, so it is fed back with the
        // request intent and code 1.
        shadowOf(a).receiveResult(toPicker, 1, shadowOf(s).getResultIntent());
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        a.findViewById(R.id.bt_confirm).performClick();
        Intent pay = next(a);
        assertEquals(CreateOrderOKActivity.class.getName(), pay.getComponent().getClassName());
        AppointOrderBean b = (AppointOrderBean) pay.getSerializableExtra("appointOrder");
        assertEquals(300.0, b.getActualPrice(), 0);
        JSONObject row = server.find("prepare", "orderCode", b.getOrderCode());
        assertEquals(me, row.getString("isuserid"));
        assertEquals("h1", row.getString("userid"));
        assertEquals("康复住院", row.getString("way"));
        // An order made from the form is stored unpaid with payStatus 1. The paid tests later see
        // this move to 2.
        assertEquals(1, row.getIntValue("payStatus"));
        assertTrue(row.getLongValue("preTime") > System.currentTimeMillis());

        // points and a coupon chosen on the form are spent by the next order, and its pay screen asks for the rest
        server.find("user", "userid", me).put("gold", 1000);
        a.findViewById(R.id.et_point_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("400");
        d.findViewById(R.id.bt_ok).performClick();
        a.findViewById(R.id.tv_select_coupouns).performClick();
        Intent toCoupons = next(a);
        MyCounpounsActivity c = open(MyCounpounsActivity.class, toCoupons);
        ListView list = c.findViewById(R.id.listview);
        // Two coupons are listed, and position 1 is the 50 yuan one, the same choice
        // chosenCouponIsDeductedAndHeldByTheOrder makes.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(toCoupons, 1, shadowOf(c).getResultIntent());
        assertEquals("248.00元", text(a, R.id.tv_actual_money));
        a.findViewById(R.id.bt_confirm).performClick();
        pay = next(a);
        assertEquals(248.0, ((AppointOrderBean) pay.getSerializableExtra("appointOrder")).getActualPrice(), 0);
        // Points and the coupon are taken when the order is created, before any payment: 1000 -
        // 400 leaves 600 points, and one of the two coupons is left.
        assertEquals(600, server.find("user", "userid", me).getIntValue("gold"));
        assertEquals(1, server.find("user", "userid", me).getIntValue("couponNumber"));
        // From here on the stubbed channel reports success, so the pay screen built from this
        // intent completes.
        PayTask.setResultStatus("9000");
        CreateOrderOKActivity p = open(CreateOrderOKActivity.class, pay);
        ((CheckBox) p.findViewById(R.id.cb_xieyi)).setChecked(true);
        p.onClickPay(null);
        choose(R.id.alipay_tv);
        waitToast("支付宝支付成功");
    }

    @Test
    public void pastSlotOrNoDayIsRefused() {
        // With appointType 2 and no day tapped, bt_ok refuses at once with a toast, which is why
        // it is checked without waiting.
        SelectAppointActivity s = open(SelectAppointActivity.class, new Intent().putExtra("appointType", 2));
        s.findViewById(R.id.bt_ok).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // The 15th of the previous month is always past, so the picker refuses it and stays open.
        s = pick(new Intent().putExtra("appointType", 2), -1);
        assertEquals("请选择现在之后的时间", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }

    @Test
    public void pointsCoveringThePriceCompleteTheOrderWithoutPaying() {
        // The user gets 70000 points, of which 60000 (300 yuan at 200 points a yuan) cover the
        // whole price, leaving 10000.
        server.find("user", "userid", me).put("gold", 70000);
        JSONObject o = order();
        CreateOrderOKActivity a = payScreen(o);
        a.findViewById(R.id.et_point_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("60000");
        d.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> text(a, R.id.tv_actual_money).equals("0.0元"));
        assertEquals("抵300.0元", text(a, R.id.tv_discount_point));
        // With nothing left to pay, onClickPay skips the channel dialog, goes straight to the
        // order detail and marks the order paid (payStatus 2).
        a.onClickPay(null);
        Intent detail = next(a);
        assertEquals(AppointOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, server.find("prepare", "orderCode", o.getString("orderCode")).getIntValue("payStatus"));
        assertEquals(10000, server.find("user", "userid", me).getIntValue("gold"));
        AppointOrderDetailActivity od = open(AppointOrderDetailActivity.class, detail);
        waitFor(() -> text(od, R.id.tv_pay_status).equals("已支付费用"));
    }

    @Test
    public void alipayStaysUnpaidUntilTheChannelSaysPaid() {
        JSONObject o = order();
        CreateOrderOKActivity a = payScreen(o);
        // The first attempt ends cancelled: nothing starts and the order stays at payStatus 1.
        // Only after "9000" is set does the second attempt open the detail.
        a.onClickPay(null);
        choose(R.id.alipay_tv);
        waitToast("支付宝支付取消");
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(1, server.find("prepare", "orderCode", o.getString("orderCode")).getIntValue("payStatus"));
        PayTask.setResultStatus("9000");
        a.onClickPay(null);
        choose(R.id.alipay_tv);
        waitToast("支付宝支付成功");
        Intent detail = next(a);
        // The detail is opened by orderCode alone and loads the paid state from the server.
        assertEquals(o.getString("orderCode"), detail.getStringExtra("orderCode"));
        AppointOrderDetailActivity od = open(AppointOrderDetailActivity.class, detail);
        waitFor(() -> text(od, R.id.tv_pay_status).equals("已支付费用"));
    }

    @Test
    public void paymentWithCentsAsksForTheExactAmount() {
        // 8 points are 0.04 yuan at 200 points a yuan, so 300 - 0.04 = 299.96 stays due.
        server.find("user", "userid", me).put("gold", 8);
        CreateOrderOKActivity a = payScreen(order());
        a.findViewById(R.id.et_point_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("8");
        d.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> text(a, R.id.tv_actual_money).equals("299.96元"));
        PayTask.setResultStatus("9000");
        a.onClickPay(null);
        choose(R.id.alipay_tv);
        waitToast("支付宝支付成功"); // the server refuses any amount but 29996 fen
    }

    @Test
    public void acceptedOrderIsCompletedAndCommentedFromMyOrders() {
        JSONObject o = order();
        // Setting ordersStatus true marks the order as accepted by the provider, which both the
        // list and the detail show.
        server.find("prepare", "orderCode", o.getString("orderCode")).put("ordersStatus", true);
        AppointSumActivity sum = open(AppointSumActivity.class, new Intent());
        ListView list = sum.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent i = next(sum);
        assertEquals(o.getString("orderCode"), i.getStringExtra("orderCode"));
        AppointOrderDetailActivity d = open(AppointOrderDetailActivity.class, i);
        waitFor(() -> text(d, R.id.tv_order_status).equals("已接单"));
        assertEquals("未完成", text(d, R.id.tv_iscomplete));
        // Completing an accepted order sets completeStatus on its server row before the comment
        // form is used.
        d.onClickComplete(null);
        waitToast("订单完成");
        assertTrue(server.find("prepare", "orderCode", o.getString("orderCode")).getBooleanValue("completeStatus"));
        ((EditText) d.findViewById(R.id.et_comment)).setText("服务很好");
        d.findViewById(R.id.bt_confirm).performClick();
        waitToast("评论成功");
        // The comment is keyed to the order's row id (prepareId) and filed under the provider h1,
        // not under the commenting user.
        JSONObject c = server.find("userComment", "prepareId", o.getString("id"));
        assertEquals("服务很好", c.getString("content"));
        assertEquals("h1", c.getString("userid"));
    }

    @Test
    public void buyHomeTrainingThenPayGoesToMyTab() {
        HomeTrainActivity h = open(HomeTrainActivity.class, new Intent());
        ListView list = h.findViewById(R.id.listview);
        // There are three training packages. Row 1's view is built from the adapter so its jia
        // button can be tapped.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.jia).performClick();
        row.findViewById(R.id.jia).performClick();
        // Two jia taps on row 1 bring the totals to 2700 and 10 sessions, and the practiceOrder
        // row must repeat both.
        assertEquals("2700.0", text(h, R.id.total_tv));
        assertEquals("10次", text(h, R.id.sum_tv));
        ((CheckBox) h.findViewById(R.id.cb_xieyi)).setChecked(true);
        h.findViewById(R.id.tv_confirm).performClick();
        Intent pay = next(h);
        // type 1 marks a training purchase. It is carried from the pay intent into MainActivity's
        // intent, which then shows the bought sessions.
        assertEquals(1, pay.getIntExtra("type", 0));
        AppointOrderBean b = (AppointOrderBean) pay.getSerializableExtra("appointOrder");
        JSONObject row2 = server.find("practiceOrder", "orderCode", b.getOrderCode());
        assertEquals(2700.0, row2.getDoubleValue("actualPrice"), 0);
        assertEquals(10, row2.getIntValue("trainNumber"));
        PayTask.setResultStatus("9000");
        CreateOrderOKActivity a = open(CreateOrderOKActivity.class, pay);
        assertFalse(a.findViewById(R.id.et_point_num).isShown()); // a voucher order takes no discount
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        a.onClickPay(null);
        choose(R.id.alipay_tv);
        Intent my = next(a);
        assertEquals(MainActivity.class.getName(), my.getComponent().getClassName());
        assertEquals(1, my.getIntExtra("type", 0));
        MainActivity m = open(MainActivity.class, my);
        waitFor(() -> text(m, R.id.tv_total_train).equals("可使用10次"));
        // a list that fails with an error page closes the spinner
        server.override("GET", "api/v1/practice/get", req -> { throw new IllegalStateException("down"); });
        HomeTrainActivity failed = open(HomeTrainActivity.class, new Intent());
        waitFor(() -> !failed.pDialog.isShowing());
    }

    @Test
    public void chosenCouponIsDeductedAndHeldByTheOrder() {
        JSONObject o = order();
        CreateOrderOKActivity a = payScreen(o);
        a.findViewById(R.id.tv_select_coupouns).performClick();
        Intent i = next(a);
        MyCounpounsActivity c = open(MyCounpounsActivity.class, i);
        ListView list = c.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(i, 1, shadowOf(c).getResultIntent());
        waitFor(() -> text(a, R.id.tv_actual_money).equals("250.0元"));
        assertEquals("抵50.0元", text(a, R.id.tv_coupon_discount));
        a.onClickPay(null);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wechat_tv) != null);
        assertEquals(250.0, server.find("prepare", "orderCode", o.getString("orderCode")).getDoubleValue("actualPrice"), 0);
        assertEquals(1, server.find("user", "userid", me).getIntValue("couponNumber"));
    }

    /** A filled-in profile form with one photo picked from the gallery. */
    private ReplenishProfitActivity profileForm() throws Exception {
        // The PNG is a real 8x8 file in the cache, so the upload has bytes to send.
        ReplenishProfitActivity a = open(ReplenishProfitActivity.class, new Intent());
        File png = new File(app.getCacheDir(), "case.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.iv_camera1).performClick();
        // Item 0 of the photo source dialog leads to a pick intent, whose result is answered with
        // the file Uri and RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = next(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Fields are looked up by resource name, so the form can be listed as pairs of strings.
        String[][] form = {{"et_name", "李四"}, {"et_age", "60"}, {"et_sex", "男"}, {"et_idcard", "110101195001011234"}, {"et_address", "北京市"}};
        for (String[] f : form) {
            ((EditText) a.findViewById(a.getResources().getIdentifier(f[0], "id", a.getPackageName()))).setText(f[1]);
        }
        return a;
    }

    @Test
    public void homeRehabProfileUploadsPhotoAndSaves() throws Exception {
        ReplenishProfitActivity a = profileForm();
        a.findViewById(R.id.bt_confirm).performClick();
        // Saving uploads the photo first, then stores the profile and finishes with its name and
        // new id as the result.
        waitFor(a::isFinishing);
        Intent back = shadowOf(a).getResultIntent();
        assertEquals("李四", back.getStringExtra("name"));
        JSONObject e = server.find("prepareExtend", "id", back.getIntExtra("id", 0));
        String url = e.getJSONArray("listPic").getString(0);
        // The stored picture URL lies under the server's oss/image/ prefix, and the object at that
        // key has content.
        assertTrue(url.startsWith(server.base() + "oss/image/"));
        assertTrue(server.object(url.substring(url.indexOf("image/"))).length > 0);
    }

    @Test
    public void failedPhotoUploadClosesTheSpinnerAndSaysSo() throws Exception {
        ReplenishProfitActivity a = profileForm();
        // Stopping the server makes the photo upload fail before any profile is saved.
        server.stop();
        a.findViewById(R.id.bt_confirm).performClick();
        waitToast("上传失败，请检查网络");
        assertFalse(a.pDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void editProfileSavesLabelsAndPlaces() throws Exception {
        ChangeProfileActivity a = open(ChangeProfileActivity.class, new Intent());
        AdapterView<?> grid = a.findViewById(R.id.gv_sicktype);
        // Waits for both the four-label grid and the prefilled account name, so the taps act on a
        // loaded form.
        waitFor(() -> grid.getAdapter().getCount() == 4 && text(a, R.id.et_name).equals("13900000001"));
        grid.performItemClick(null, 2, 2);
        a.findViewById(R.id.tv_city_hosipital).performClick();
        ((EditText) a.findViewById(R.id.et_true_name)).setText("张三");
        ((EditText) a.findViewById(R.id.et_age)).setText("30");
        ((EditText) a.findViewById(R.id.et_address)).setText("北京");
        a.findViewById(R.id.bt_confirm).performClick();
        waitFor(a::isFinishing);
        JSONObject u = server.find("user", "userid", me);
        assertEquals("张三", u.getString("realname"));
        assertEquals(30, u.getIntValue("age"));
        assertEquals("[\"2\"]", u.getJSONArray("lable").toJSONString());
        assertEquals("2", u.getString("type"));
        // reopened, the city hospital alone is ticked, and the stored label even when the label list (the first
        // request) answers last
        Field f = HttpUtil.class.getDeclaredField("client");
        f.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) f.get(null);
        ExecutorService pool = client.getThreadPool();
        AtomicBoolean first = new AtomicBoolean(true);
        // Core size 0 with a SynchronousQueue and up to 8 threads gives every request its own
        // thread. Only the parked first task is late, and the other requests answer in the
        // meantime.
        client.setThreadPool(new ThreadPoolExecutor(0, 8, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                // The first task this pool runs sleeps half a second before starting.
                if (first.getAndSet(false)) LockSupport.parkNanos(500_000_000L);
            }
        });
        ChangeProfileActivity again = open(ChangeProfileActivity.class, new Intent());
        // The requests are already submitted during setup, so the normal pool is put back at once.
        client.setThreadPool(pool);
        int selected = again.getResources().getColor(R.color.appoint_item_txt_select);
        // The place choice is shown by text colour, and only tv_city_hosipital should carry the
        // selected colour.
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_city_hosipital)).getCurrentTextColor() == selected);
        assertTrue(((TextView) again.findViewById(R.id.tv_home)).getCurrentTextColor() != selected);
        AdapterView<?> grid2 = again.findViewById(R.id.gv_sicktype);
        // The label at grid position 2 stays selected even though the label list arrives after the
        // profile.
        assertTrue(((LabelBean) grid2.getAdapter().getItem(2)).isSelect());
    }
}
