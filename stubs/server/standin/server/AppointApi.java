// Stand-in for the backend's booking, order, discount, payment-order, coupon, home-training and patient-profile endpoints.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import standin.server.StandInServer.Fail;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.split;

final class AppointApi {
    /** Points per yuan, yuan per home-training voucher, the professional's service-charge rate. */
    static final double POINTS_PER_YUAN = 200, VOUCHER_YUAN = 300, SERVICE_CHARGE = 0.1;
    static final String[] WAYS = {"康复住院", "院内康复治疗", "到家康复服务"};

    static void register(StandInServer s) {
        s.get("api/v1/level/getLevel", req -> price(s, req.param("level"), req.param("type")));
        s.get("api/v1/user/getRate", req -> {
            JSONObject u = user(s, req.param("userid"));
            coupons(s, u);
            JSONObject o = new JSONObject(true);
            o.put("userid", u.get("userid"));
            o.put("gold", u.getIntValue("gold"));
            o.put("couponNumber", u.getIntValue("couponNumber"));
            o.put("trainNumbe", u.getIntValue("trainNumbe"));
            return Collections.singletonList(o);
        });
        s.get("api/v1/userCoupon/get", req -> coupons(s, user(s, req.param("userid"))));
        s.get("api/v1/lable/getByType", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : s.where("label", "type", req.param("type"))) if (l.getBooleanValue("isUpDown")) out.add(l);
            return out;
        });
        s.post("api/v1/user/update", req -> {
            JSONObject u = user(s, req.param("userid"));
            for (String k : Arrays.asList("username", "realname", "sex", "idcard", "address", "userStatus")) {
                if (req.param(k) != null) u.put(k, req.param(k));
            }
            if (String.valueOf(req.param("age")).matches("\\d+")) u.put("age", Integer.parseInt(req.param("age")));
            // places come as "0,1,2" and are read back from `type` as "0-1-2"; labels as ids "3,5" and read back from `lable`
            List<String> places = new ArrayList<>();
            for (String t : String.valueOf(req.param("types")).split(",")) if (t.matches("[012]")) places.add(t);
            u.put("type", String.join("-", places));
            u.put("lable", s.labels(req.param("ids")));
            return u.get("userid");
        });

        s.post("api/v1/prepareExtend/save", req -> {
            user(s, req.param("userid"));
            JSONObject e = new JSONObject(true);
            for (String k : Arrays.asList("username", "age", "sex", "idCard", "address", "userid")) {
                if (blank(req.param(k))) throw new Fail("资料不完整：" + k);
                e.put(k, req.param(k));
            }
            e.put("listPic", split(req.param("listPic")));
            return s.insert("prepareExtend", e);
        });
        s.post("api/v1/prepare/create", req -> {
            JSONObject booker = user(s, req.param("isuserid"));
            JSONObject provider = s.find("user", "userid", req.param("userid"));
            if (provider == null) throw new Fail("预约对象不存在");
            int type = Integer.parseInt(req.param("type"));
            double price = price(s, levelOf(provider), String.valueOf(type)).getDoubleValue("price");
            // the points, coupon and vouchers chosen on the form are spent now; modifyPrice discounts what is left
            JSONObject d = discount(s, req, price, null);
            JSONObject o = new JSONObject(true);
            o.put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId("prepare"));
            o.put("createtime", System.currentTimeMillis());
            o.put("preparetime", Long.parseLong(req.param("preTime")));
            o.put("preTime", Long.parseLong(req.param("preTime")));
            o.put("way", WAYS[type]);
            o.put("type", String.valueOf(type));
            for (String k : Arrays.asList("object", "requirement", "suffererName")) o.put(k, req.param(k));
            o.put("userid", provider.get("userid"));
            o.put("isuserid", booker.get("userid"));
            if (type == 2) {
                JSONObject e = s.find("prepareExtend", "id", req.param("expendId"));
                if (e == null || !booker.getString("userid").equals(e.getString("userid"))) throw new Fail("请完善居家康复资料");
                o.put("expendId", e.getIntValue("id"));
            }
            o.put("toltalMoney", price);
            o.put("actualPrice", d.getDoubleValue("actualPrice"));
            o.put("bookedPrice", d.getDoubleValue("actualPrice"));
            o.put("serviceCharge", SERVICE_CHARGE);
            o.put("discountNote", "");
            o.put("ordersStatus", false);
            o.put("completeStatus", false);
            o.put("finshStatus", false);
            o.put("isComment", false);
            o.put("payStatus", d.getDoubleValue("actualPrice") > 0 ? 1 : 2);
            booker.put("gold", booker.getLongValue("gold") - req.params().getLongValue("gold"));
            booker.put("trainNumbe", booker.getLongValue("trainNumbe") - req.params().getLongValue("useNumber"));
            if (d.getDoubleValue("discountCoupon") > 0) s.table("userCoupon").remove(s.find("userCoupon", "id", req.param("couponid")));
            coupons(s, booker);
            booker.put("preparedRecord", booker.getIntValue("preparedRecord") + 1);
            provider.put("isprepare", provider.getIntValue("isprepare") + 1);
            return s.insert("prepare", o);
        });
        s.post("api/v1/prepare/modifyDiscount", req -> discount(s, req, req.params().getDoubleValue("actualPrice"), null));
        s.post("api/v1/prepare/modifyPrice", req -> {
            JSONObject o = order(s, "prepare", "orderCode", req.param("orderCode"), req.param("isuserid"));
            if (o.getIntValue("payStatus") != 1) throw new Fail("订单已支付");
            JSONObject d = discount(s, req, o.getDoubleValue("bookedPrice"), o);
            // the order gives back what it held before and takes what it holds now
            JSONObject u = user(s, req.param("isuserid"));
            long gold = req.params().getLongValue("gold"), use = req.params().getLongValue("useNumber");
            u.put("gold", u.getLongValue("gold") + o.getLongValue("gold") - gold);
            u.put("trainNumbe", u.getLongValue("trainNumbe") + o.getLongValue("useNumber") - use);
            o.put("gold", gold);
            o.put("useNumber", use);
            JSONObject held = s.find("userCoupon", "prepareId", o.get("id"));
            if (held != null) held.remove("prepareId");
            JSONObject c = s.find("userCoupon", "id", req.param("couponid"));
            if (c != null && d.getDoubleValue("discountCoupon") > 0) c.put("prepareId", o.get("id"));
            coupons(s, u);
            o.put("actualPrice", d.getDoubleValue("actualPrice"));
            double off = round2(o.getDoubleValue("toltalMoney") - d.getDoubleValue("actualPrice"));
            o.put("discountNote", off > 0 ? "优惠" + off + "元" : "");
            return d;
        });
        s.post("api/v1/prepare/updateOrderStatus", req -> {
            JSONObject o = order(s, "prepare", "orderCode", req.param("orderCode"), null);
            if (o.getDoubleValue("actualPrice") > 0) throw new Fail("订单尚未支付");
            o.put("payStatus", 2);
            return o.get("orderCode");
        });
        s.post("api/v1/prepare/update", req -> {
            JSONObject o = order(s, "prepare", "id", req.param("id"), req.param("userid"));
            if (!o.getBooleanValue("ordersStatus")) throw new Fail("该订单尚未接单");
            o.put("completeStatus", req.params().getBooleanValue("completeStatus"));
            return o.get("id");
        });
        s.get("api/v1/prepareUser/getOrderDetails", req -> {
            JSONObject o = order(s, "prepare", "orderCode", req.param("orderCode"), null);
            JSONObject d = new JSONObject(true);
            d.put("prepare", o);
            JSONObject provider = s.find("user", "userid", o.get("userid"));
            d.put("user", open(provider));
            d.put("isuser", open(s.find("user", "userid", o.get("isuserid"))));
            d.put("extend", o.get("expendId") == null ? null : s.find("prepareExtend", "id", o.get("expendId")));
            JSONObject det = new JSONObject(true);
            for (String k : Arrays.asList("levelName", "hospitalName", "department", "sex", "age")) {
                if (field(provider, k) != null) det.put(k, field(provider, k));
            }
            if (det.get("levelName") == null && s.find("level", "id", levelOf(provider)) != null) {
                det.put("levelName", s.find("level", "id", levelOf(provider)).get("levelName"));
            }
            d.put("detailsList", Collections.singletonList(det));
            return d;
        });
        s.get("api/v1/prepareUser/find", req -> {
            List<JSONObject> out = new ArrayList<>(s.where("prepare", "isuserid", req.param("userid")));
            Collections.reverse(out);
            return out;
        });

        s.get("api/v1/practice/get", req -> new ArrayList<>(s.table("practice")));
        s.post("api/v1/practice/add", req -> {
            JSONObject u = user(s, req.param("userid"));
            JSONArray items = JSON.parseArray(String.valueOf(req.param("result")));
            if (items == null || items.isEmpty()) throw new Fail("请选择需要购买的训练券");
            double total = 0;
            int vouchers = 0;
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = items.getJSONObject(i);
                JSONObject p = s.find("practice", "id", it.get("id"));
                int n = it.getIntValue("practiceNumber");
                if (p == null || n <= 0) throw new Fail("训练套餐不存在");
                total += p.getDoubleValue("price") * n;
                vouchers += p.getIntValue("rate") * n;
            }
            JSONObject o = new JSONObject(true);
            o.put("orderCode", "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId("practiceOrder"));
            o.put("userid", u.get("userid"));
            o.put("items", items);
            o.put("trainNumber", vouchers);
            o.put("actualPrice", round2(total));
            o.put("payStatus", 1);
            o.put("createtime", System.currentTimeMillis());
            return s.insert("practiceOrder", o).get("orderCode");
        });
        // the parameters each channel's SDK needs; the order stays unpaid until the channel says otherwise
        s.post("api/v1/unitypay/bulidpay", req -> {
            String code = req.param("order_no");
            JSONObject o = payable(s, code);
            if (o.getIntValue("payStatus") != 1) throw new Fail("订单无需支付");
            long fen = Math.round(o.getDoubleValue("actualPrice") * 100);
            if (fen <= 0 || fen != req.params().getLongValue("amount")) throw new Fail("支付金额有误");
            String channel = req.param("channel");
            o.put("channel", channel);
            if ("alipay".equals(channel)) {
                // Real Alipay order strings carry sign and sign_type, which the Alipay SDK checks
                // before paying; this one has neither, and the PayTask here does not check for
                // them.
                return "app_id=STANDIN&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + code
                        + "&total_amount=" + String.format("%.2f", fen / 100.0) + "&subject=kangfulu&notify_url="
                        + URLEncoder.encode(s.base() + "api/v1/unitypay/alipayNotify", "UTF-8");
            }
            if (!"wxpay".equals(channel)) throw new Fail("不支持的支付方式");
            JSONObject w = new JSONObject(true);
            w.put("appid", "WECHAT_APP_ID_PLACEHOLDER");
            w.put("partnerid", "STANDIN");
            w.put("prepayid", "wx" + code);
            w.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.put("package", "Sign=WXPay");
            // WeChat Pay's app SDK sends a sign computed over these fields; here it is left empty.
            w.put("sign", "");
            return w;
        });
        // the payment service's word that an order is paid: a voucher order brings its vouchers to the user
        s.post("api/v1/unitypay/alipayNotify", req -> {
            JSONObject o = payable(s, req.param("out_trade_no"));
            if (o.getIntValue("payStatus") == 1 && o.containsKey("trainNumber")) {
                JSONObject u = user(s, o.getString("userid"));
                u.put("trainNumbe", u.getIntValue("trainNumbe") + o.getIntValue("trainNumber"));
            }
            o.put("payStatus", 2);
            return new StandInServer.Raw("success".getBytes(StandardCharsets.UTF_8), "text/plain");
        });
    }

    /** The discounts of points, a coupon and vouchers on a price, each within what the user holds. */
    private static JSONObject discount(StandInServer s, StandInServer.Req req, double price, JSONObject order) {
        JSONObject u = user(s, req.param("isuserid"));
        long gold = req.params().getLongValue("gold"), use = req.params().getLongValue("useNumber");
        long heldGold = order == null ? 0 : order.getLongValue("gold"), heldUse = order == null ? 0 : order.getLongValue("useNumber");
        if (gold < 0 || gold > u.getLongValue("gold") + heldGold) throw new Fail("点点豆不足");
        if (use < 0 || use > u.getLongValue("trainNumbe") + heldUse) throw new Fail("训练券不足");
        double coupon = 0;
        String couponid = req.param("couponid");
        if (couponid != null && !couponid.equals("-1") && !couponid.equals("0")) {
            JSONObject c = s.find("userCoupon", "id", couponid);
            boolean free = c != null && (c.get("prepareId") == null || order != null && order.get("id").equals(c.get("prepareId")));
            if (!free || !u.getString("userid").equals(c.getString("userid"))) throw new Fail("优惠券不可用");
            coupon = c.getDoubleValue("price");
        }
        JSONObject d = new JSONObject(true);
        d.put("discountGold", round2(gold / POINTS_PER_YUAN));
        d.put("discountCoupon", coupon);
        d.put("discountUse", use * VOUCHER_YUAN);
        d.put("actualPrice", Math.max(0, round2(price - gold / POINTS_PER_YUAN - coupon - use * VOUCHER_YUAN)));
        return d;
    }

    /** A new account gets one coupon of each coupon kind. */
    static void issueCoupons(StandInServer s, JSONObject u) {
        for (JSONObject kind : s.table("couponKind")) {
            JSONObject c = new JSONObject(true);
            c.put("userid", u.getString("userid"));
            c.put("couponName", kind.get("couponName"));
            c.put("price", kind.get("price"));
            c.put("endTime", new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(System.currentTimeMillis() + kind.getLongValue("days") * 86400000L)));
            s.insert("userCoupon", c);
        }
        coupons(s, u);
    }

    /** The user's unused coupons. */
    private static List<JSONObject> coupons(StandInServer s, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.where("userCoupon", "userid", u.getString("userid"))) if (c.get("prepareId") == null) out.add(c);
        u.put("couponNumber", out.size());
        return out;
    }

    /** An appointment or a voucher (practice) order, by its order code. */
    private static JSONObject payable(StandInServer s, String code) {
        JSONObject o = s.find("prepare", "orderCode", code);
        if (o == null) o = s.find("practiceOrder", "orderCode", code);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject price(StandInServer s, String level, String type) {
        for (JSONObject p : s.where("levelPrice", "level", level)) {
            if (String.valueOf(p.get("type")).equals(type)) return p;
        }
        throw new Fail("该项目暂无价格");
    }

    /** Hospitals book at level "0"; doctors at their own level. */
    private static String levelOf(JSONObject provider) {
        Object level = field(provider, "level");
        if (level == null) level = field(provider, "levelId");
        return "4".equals(provider.getString("userStatus")) || level == null ? "0" : String.valueOf(level);
    }

    private static Object field(JSONObject u, String k) {
        if (u == null) return null;
        if (u.get(k) != null) return u.get(k);
        return u.getJSONObject("details") == null ? null : u.getJSONObject("details").get(k);
    }

    private static JSONObject order(StandInServer s, String table, String key, String value, String booker) {
        JSONObject o = s.find(table, key, value);
        if (o == null || booker != null && !booker.equals(o.getString("isuserid"))) throw new Fail("订单不存在");
        return o;
    }

    private static JSONObject user(StandInServer s, String userid) {
        JSONObject u = s.find("user", "userid", userid);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** A user row without what the app must not see. */
    private static JSONObject open(JSONObject u) {
        if (u == null) return null;
        JSONObject o = (JSONObject) u.clone();
        o.remove("password");
        o.remove("ids");
        o.remove("types");
        return o;
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

}
