/*
 * Registers and edits professional accounts (therapist, hospital, company) through their screens
 * and checks what the server stores and lists afterwards. Picking photos is simulated by `photo`,
 * which registers the `Media` provider under the "media" authority, adds a PNG to its shared list
 * and answers the screen's picker request. `list`, `named` and `uploaded` then read the server's
 * public lists and stored objects to confirm the saved fields and uploaded files. The last test
 * switches between doctor and patient accounts, calling `login` again each time the acting user
 * changes.
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.activity.AppointOrderDetailActivity;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.activity.ProductHtmlActivity;
import com.mitaro.kangfulu.activity.specialty.CompanyRegisterActivity;
import com.mitaro.kangfulu.activity.specialty.SpeAppointOrderDetailActivity;
import com.mitaro.kangfulu.activity.specialty.SpeChangeHospitalActivity;
import com.mitaro.kangfulu.activity.specialty.SpeCompanyDetailActivity;
import com.mitaro.kangfulu.activity.specialty.SpeHosipitalRegisterActivity;
import com.mitaro.kangfulu.activity.specialty.SpePersonalChangeActivity;
import com.mitaro.kangfulu.activity.specialty.SpePersonalRegisterActivity;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.bean.UserBean;
import com.mitaro.kangfulu.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.server.StandInServer;

public class RegisterTest extends AppTestBase {

    /**
     * Builds the activity from the given intent and runs it through create, start and resume
     * before returning it.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Waits for the activity to start the next screen and returns its intent. */
    private static Intent next(Activity a) {
        // Waits first because some screens start their next activity only after a server reply.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Writes an 8×8 PNG into the cache directory so image pickers have a real file to read.
     */
    private static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        return f;
    }

    /** The device's media store: the gallery's images, and the scan of the camera's output file. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every test and never cleared, so a picked image is addressed by its position
         * in this list.
         */
        static final List<File> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one `_data` row holding the path of the image whose index is the URI's last
         * segment. For example, "…/media/0" resolves to the first file added.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{images.get(Integer.parseInt(uri.getLastPathSegment())).getPath()});
            return c;
        }
        /**
         * Hands back the file path given as `arg` as an `EXTRA_STREAM` URI.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps an image slot, chooses 相册 (or 拍照) and answers as the gallery (or camera) would. */
    private static void photo(Activity a, int slot, boolean camera) throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // Names each file by the list's current size, so the first becomes p0.png and the next
        // p1.png.
        Media.images.add(png("p" + Media.images.size() + ".png"));
        a.findViewById(slot).performClick();
        // Item 1 of the chooser dialog is the camera and item 0 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain started activity. It is drained here so a later
        // `next(a)` sees only the screen that follows.
        shadowOf(a).getNextStartedActivity();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            File out = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // A camera writes its photo to the `EXTRA_OUTPUT` path, so the newest PNG is moved
            // there. The result then carries no data.
            assertTrue(Media.images.get(Media.images.size() - 1).renameTo(out));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // Points at the image just added: after the first call the size is 1, so the URI ends
            // in 0.
            answer = new Intent().setData(Uri.parse("content://media/external/images/media/" + (Media.images.size() - 1)));
        }
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /**
     * Reads a server list over plain HTTP and returns its `result` array.
     */
    private JSONArray list(String path) throws Exception {
        try (InputStream in = new URL(server.base() + path).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.next()).getJSONArray("result");
        }
    }

    private static JSONObject named(JSONArray rows, String key, String value) {
        // Returns the first row whose `key` equals `value`, or null when none matches.
        for (int i = 0; i < rows.size(); i++) if (value.equals(rows.getJSONObject(i).getString(key))) return rows.getJSONObject(i);
        return null;
    }

    /** An OSS URL the app stored: the stand-in must hold the uploaded bytes behind it. */
    private void uploaded(String url) {
        assertTrue(url, url.startsWith(Constant.OSSURL));
        assertNotNull(url, server.object(url.substring(Constant.OSSURL.length())));
    }

    @Test
    public void therapistRegistersWithPhotoAndListsAmongDoctors() throws Exception {
        login("13900000301", "123456", 0);
        Activity a = open(SpePersonalRegisterActivity.class, intent(SpePersonalRegisterActivity.class).putExtra("userStatus", 3));
        AdapterView<?> labels = (AdapterView<?>) a.findViewById(R.id.gv_sicktype);
        TextView doctorType = (TextView) a.findViewById(R.id.tv_doctor_type);
        // More than one label, plus a click listener on the doctor type, means the label and level
        // lists have both loaded.
        waitFor(() -> labels.getAdapter().getCount() > 1 && doctorType.hasOnClickListeners());
        doctorType.performClick();
        ListView levels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Row 0 of the level popup is expected to read "康复治疗师".
        levels.performItemClick(null, 0, 0);
        assertEquals("康复治疗师", doctorType.getText().toString());
        a.findViewById(R.id.tv_yuannei_zhenduan).performClick();
        // A therapist is refused this service option.
        assertEquals("治疗师未开通此功能", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_home).performClick();
        // Selects the label at position 1 of the grid.
        labels.performItemClick(null, 1, 0);
        type(a, R.id.et_truename, "周康");
        type(a, R.id.et_age, "35");
        type(a, R.id.et_idcard, "11010119800101123X");
        type(a, R.id.et_instrution, "市康复医院");
        photo(a, R.id.iv_avatar, false);
        a.findViewById(R.id.tv_up_article).performClick();
        // `bt_ok` on the upload dialog starts the document picker; the request and its plain copy
        // are then drained as in `photo`.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent pickDoc = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity();
        File word = new File(a.getCacheDir(), "资质.docx");
        Files.write(word.toPath(), new byte[]{'P', 'K', 3, 4});
        shadowOf(a).receiveResult(pickDoc, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(word)));
        assertEquals("选择文档成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_confirm).performClick();
        // Everything else is filled in, yet submitting without the agreement ticked is refused.
        assertEquals("请选择同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        uploadFails(a, () -> a.findViewById(R.id.bt_confirm).performClick());
        // After the submit wrapped in `uploadFails`, a plain second submit must still reach
        // `MainActivity`.
        a.findViewById(R.id.bt_confirm).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        // The new therapist must appear in the public doctor list with the hospital and level
        // typed above.
        JSONObject doctor = named(list("api/v1/userDetail/getList?page=1&keyword="), "realname", "周康");
        assertNotNull(doctor);
        assertEquals("市康复医院", doctor.getString("hospitalName"));
        assertEquals("康复治疗师", doctor.getString("levelName"));
        uploaded(doctor.getString("avatar"));
        JSONObject saved = server.find("user", "phone", "13900000301");
        assertEquals("3", saved.getString("userStatus"));
        assertEquals("2", saved.getString("type"));
        // The server holds the ID number with a lower-case x.
        assertEquals("11010119800101123x", saved.getString("idcard"));
        // The picked document is stored as an uploaded file under `details.wordUplod`.
        uploaded(saved.getJSONObject("details").getString("wordUplod"));
    }

    @Test
    public void hospitalRegistersAndListsAmongHospitals() throws Exception {
        login("13900000302", "123456", 0);
        // The `userStatus` extra 4 selects hospital registration; 3 and 5 are used for therapist
        // and company.
        Activity a = open(SpeHosipitalRegisterActivity.class, intent(SpeHosipitalRegisterActivity.class).putExtra("userStatus", 4));
        type(a, R.id.et_instrution, "东城康复医院");
        type(a, R.id.et_department, "康复科");
        type(a, R.id.et_depart_phone, "010-1234");
        a.findViewById(R.id.tv_public).performClick();
        a.findViewById(R.id.tv_yuannei_kangfu).performClick();
        // Uses the camera branch of `photo`, so the logo file is delivered through `EXTRA_OUTPUT`.
        photo(a, R.id.iv_avatar, true);
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        a.findViewById(R.id.bt_confirm).performClick();
        // With `et_real_name` still empty, the first submit is expected to stop at the name check.
        toastAndNoDialog(a, "注册人姓名不能为空");
        uploadFails(a, () -> a.findViewById(R.id.bt_confirm).performClick());
        type(a, R.id.et_real_name, "孙院");
        type(a, R.id.et_idcard, "110101198001011234");
        a.findViewById(R.id.bt_confirm).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        // Hospitals are listed under `userDetail/get`, while doctors come from
        // `userDetail/getList`.
        JSONObject hospital = named(list("api/v1/userDetail/get?page=1&keyword="), "hospitalName", "东城康复医院");
        assertNotNull(hospital);
        uploaded(hospital.getString("hospitalLogo"));
        JSONObject details = server.find("user", "phone", "13900000302").getJSONObject("details");
        assertEquals("010-1234", details.getString("departPhone"));
        // Choosing `tv_public` is expected to store `nature` as false.
        assertEquals(false, details.getBoolean("nature"));
    }

    @Test
    public void companyRegistersWithProductAndItsPageShowsIt() throws Exception {
        login("13900000303", "123456", 0);
        Activity a = open(CompanyRegisterActivity.class, intent(CompanyRegisterActivity.class).putExtra("userStatus", 5));
        type(a, R.id.et_company_name, "行健辅具");
        type(a, R.id.et_register_name, "钱经理");
        ((CompanyRegisterActivity) a).onClickSubmit(null);
        // Submitting before a logo is chosen is refused first.
        assertEquals("请选择企业logo", ShadowToast.getTextOfLatestToast());
        photo(a, R.id.iv_avatar, false);
        type(a, R.id.product_name_one, "折叠助行器");
        // `pic_one` is the first product's picture slot, filled after `product_name_one` is typed.
        photo(a, R.id.pic_one, false);
        uploadFails(a, () -> ((CompanyRegisterActivity) a).onClickSubmit(null));
        ((CompanyRegisterActivity) a).onClickSubmit(null);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        JSONObject company = named(list("api/v1/equipment/getList?page=1&keyword="), "equipmentName", "行健辅具");
        assertNotNull(company);
        uploaded(company.getString("logo"));
        Activity page = open(SpeCompanyDetailActivity.class, intent(SpeCompanyDetailActivity.class).putExtra("id", company.getIntValue("id")));
        ListView products = (ListView) page.findViewById(R.id.listview);
        waitFor(() -> products.getAdapter() != null);
        // The company page lists the one product just registered.
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("行健辅具", text(page, R.id.tv_title));
        assertEquals("联系人：钱经理", text(page, R.id.tv_contact));
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("折叠助行器", ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString());
        products.performItemClick(row, 0, 0);
        Intent product = next(page);
        assertEquals(ProductHtmlActivity.class.getName(), product.getComponent().getClassName());
        // The product page behind the `url` extra must contain the product name.
        assertTrue(new Scanner(new URL(product.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next().contains("折叠助行器"));

        ((SpeCompanyDetailActivity) page).onClickShare(null);
        // Sharing starts a chooser; the `EXTRA_INTENT` it wraps carries the company name as
        // subject.
        Intent share = next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("行健辅具", share.getStringExtra(Intent.EXTRA_SUBJECT));
        page.findViewById(R.id.tv_praise_times).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = open(SpeCompanyDetailActivity.class, intent(SpeCompanyDetailActivity.class).putExtra("id", company.getIntValue("id")));
        // A freshly opened page shows the count of one, which shows the praise was saved on the
        // server.
        waitFor(() -> text(again, R.id.tv_praise_times).equals("点赞   1次"));
    }

    private static boolean selected(Activity a, int id) {
        // A choice counts as selected when its text color equals `appoint_item_txt_select`.
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.appoint_item_txt_select);
    }

    /**
     * Returns false both for an unselected label and for one that has not loaded yet. Waiting on
     * `label(a, 3)` therefore also waits for the grid.
     */
    private static boolean label(Activity a, int id) {
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_sicktype);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            LabelBean l = (LabelBean) grid.getAdapter().getItem(i);
            if (l.getId() == id) return l.isSelect();
        }
        return false;
    }

    @Test
    public void editingTheProfileKeepsWhatWasSaved() throws Exception {
        UserBean me = login("13900000304", "123456", 3);
        // Seeds the profile on the server directly. Later asserts expect `types` "2,1" to select
        // `tv_home` and `tv_yuannei_kangfu`, and `ids` "1,3," to select labels 1 and 3 despite the
        // trailing comma.
        post("api/v1/userDetail/update", "user.userid", me.getUserid(), "user.realname", "吴静", "user.types", "2,1",
                "user.ids", "1,3,", "levelId", "1", "hospitalName", "市康复医院", "introduce", "旧简介", "user.userStatus", "3");
        Activity a = open(SpePersonalChangeActivity.class, intent(SpePersonalChangeActivity.class));
        waitFor(() -> text(a, R.id.tv_doctor_type).equals("康复治疗师") && label(a, 3));
        assertEquals("吴静", text(a, R.id.et_truename));
        assertTrue(label(a, 1) && !label(a, 2) && selected(a, R.id.tv_home) && selected(a, R.id.tv_yuannei_kangfu));
        // Deselects `tv_yuannei_kangfu`; reopening below must show it off while `tv_home` stays
        // on.
        a.findViewById(R.id.tv_yuannei_kangfu).performClick();
        type(a, R.id.et_introduce, "新简介");
        photo(a, R.id.iv_avatar, false);
        uploadFails(a, () -> a.findViewById(R.id.bt_confirm).performClick());
        a.findViewById(R.id.bt_confirm).performClick();
        // Saving opens the next screen with `type` 1.
        assertEquals(1, next(a).getIntExtra("type", 0));

        // A new screen reloads from the server, so these asserts check what was saved, not what is
        // still in memory.
        Activity b = open(SpePersonalChangeActivity.class, intent(SpePersonalChangeActivity.class));
        waitFor(() -> text(b, R.id.tv_doctor_type).equals("康复治疗师") && label(b, 3));
        assertEquals("新简介", text(b, R.id.et_introduce));
        assertEquals("市康复医院", text(b, R.id.et_medical_institution));
        assertTrue(label(b, 1) && selected(b, R.id.tv_home) && !selected(b, R.id.tv_yuannei_kangfu));
    }

    @Test
    public void hospitalEditShowsEachPhoneInItsOwnField() throws Exception {
        UserBean me = login("13900000307", "123456", 4);
        post("api/v1/userDetail/update", "user.userid", me.getUserid(), "user.realname", "郑院", "user.idcard", "110101198001011234",
                "hospitalName", "西城医院", "unitPhone", "010-5555", "departPhone", "13900000001", "nature", "false", "user.types", "0");
        // Inserts a null `address` as the first field of the stored user. `et_common_address` must
        // then show empty text.
        String user = server.find("user", "userid", me.getUserid()).toJSONString().replaceFirst("\\{", "{\"address\":null,");
        server.override("GET", "api/v1/user/" + me.getUserid(), req -> new StandInServer.Raw(
                ("{\"status\":true,\"result\":" + user + "}").getBytes(StandardCharsets.UTF_8), "application/json"));
        Activity a = open(SpeChangeHospitalActivity.class, intent(SpeChangeHospitalActivity.class));
        waitFor(() -> text(a, R.id.et_institution).equals("西城医院"));
        // `et_depart_phone` is expected to show `unitPhone`, while `et_depart_man_phone` shows
        // `departPhone`.
        assertEquals("010-5555", text(a, R.id.et_depart_phone));
        assertEquals("13900000001", text(a, R.id.et_depart_man_phone));
        assertEquals("13900000307", text(a, R.id.et_register_phone));
        assertTrue(selected(a, R.id.tv_public) && selected(a, R.id.tv_yuannei_zhenduan));
        assertEquals("", text(a, R.id.et_common_address));
        type(a, R.id.et_real_name, "");
        a.findViewById(R.id.bt_confirm).performClick();
        // Clearing the name is refused before anything is uploaded.
        toastAndNoDialog(a, "注册人姓名不能为空");
        type(a, R.id.et_real_name, "郑院");
        photo(a, R.id.iv_avatar, false);
        uploadFails(a, () -> a.findViewById(R.id.bt_confirm).performClick());
        type(a, R.id.et_input, "三甲");
        a.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> "信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject details = server.find("user", "userid", me.getUserid()).getJSONObject("details");
        assertEquals("三甲", details.getString("introduce"));
        // Fields the form did not change keep their saved values.
        assertEquals("010-5555", details.getString("unitPhone"));
        assertEquals(false, details.getBoolean("nature"));

        // A one-element array, so the lambda can record when the empty reply was served.
        long[] answered = {0};
        server.override("GET", "api/v1/user/" + me.getUserid(), req -> {
            answered[0] = System.currentTimeMillis();
            return new StandInServer.Raw("{\"status\":true,\"result\":null}".getBytes(), "application/json");
        });
        open(SpeChangeHospitalActivity.class, intent(SpeChangeHospitalActivity.class));
        // Waits 500 ms past the reply so the screen has time to handle a null `result`. The
        // logged-in user in `Constant.bean` must be unchanged.
        waitFor(() -> answered[0] > 0 && System.currentTimeMillis() - answered[0] > 500);
        assertEquals(me.getUserid(), Constant.bean.getUserid());
    }

    @Test
    public void professionalAcceptsThenCompletesAnOrderAndThePatientSeesIt() {
        UserBean doctor = login("13900000305", "123456", 3);
        post("api/v1/userDetail/update", "user.userid", doctor.getUserid(), "user.realname", "冯医", "levelId", "1", "user.types", "2");
        UserBean patient = login("13900000306", "123456", 1);
        // The leading comma in `listPic` still yields exactly the two pictures asserted below.
        JSONObject extend = post("api/v1/prepareExtend/save", "username", "陈父", "age", "70", "sex", "男", "idCard", "110101195001011234",
                "address", "幸福路2号", "userid", patient.getUserid(), "listPic", ",http://x/1.png,http://x/2.png").getJSONObject("result");
        JSONObject order = post("api/v1/prepare/create", "isuserid", patient.getUserid(), "userid", doctor.getUserid(), "type", "2",
                "preTime", "1700000000000", "expendId", extend.getString("id"), "object", "陈父", "requirement", "翻身训练").getJSONObject("result");
        // Logs in as the doctor again, because creating the patient made the patient the current
        // user.
        login("13900000305", "123456", 3);
        Intent i = intent(SpeAppointOrderDetailActivity.class).putExtra("id", order.getIntValue("id")).putExtra("OrderStatusV2", "1");
        Activity a = open(SpeAppointOrderDetailActivity.class, i);
        waitFor(() -> text(a, R.id.tv_order_code).equals(order.getString("orderCode")));
        assertEquals("陈父", text(a, R.id.tv_appoint_name));
        assertEquals("幸福路2号", text(a, R.id.tv_address));
        assertEquals("15.0元", text(a, R.id.tv_needpay));
        AdapterView<?> pics = (AdapterView<?>) a.findViewById(R.id.gridview);
        assertEquals(2, pics.getAdapter().getCount());
        // Tapping picture 1 opens a screen whose `url` is the second address.
        pics.performItemClick(null, 1, 0);
        assertEquals("http://x/2.png", next(a).getStringExtra("url"));
        a.findViewById(R.id.tv_get_order).performClick();
        // Accepting the order finishes the screen.
        waitFor(a::isFinishing);

        Activity b = open(SpeAppointOrderDetailActivity.class, i);
        // Reopening shows the order as accepted but not yet complete.
        waitFor(() -> text(b, R.id.tv_get_order).equals("已接单"));
        assertEquals("未完成", text(b, R.id.complete_tv));
        ((SpeAppointOrderDetailActivity) b).onClickComplete(null);
        waitFor(b::isFinishing);
        Activity c = open(SpeAppointOrderDetailActivity.class, i);
        waitFor(() -> text(c, R.id.complete_tv).equals("已完成"));

        login("13900000306", "123456", 1);
        Activity mine = open(AppointOrderDetailActivity.class, intent(AppointOrderDetailActivity.class).putExtra("orderCode", order.getString("orderCode")));
        // The patient's own order view, looked up by `orderCode`, shows the status the
        // professional set.
        waitFor(() -> text(mine, R.id.tv_order_status).equals("已接单"));

        // With the detail request failing, the dialog must close, and both action buttons must
        // then return without throwing.
        server.override("GET", "api/v1/prepareUser/getDetails", req -> { throw new IllegalStateException("down"); });
        SpeAppointOrderDetailActivity d = open(SpeAppointOrderDetailActivity.class, i);
        waitFor(() -> !d.pDialog.isShowing());
        d.findViewById(R.id.tv_get_order).performClick();
        d.onClickComplete(null);
    }
}
