// Stand-in for the backend's professional profiles, company (equipment) records and the professional's order actions.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.split;

/**
 * userDetail/update keeps "user.*" keys on the user's row (user.ids as `lable`/`ids`, user.types as `type` "2-0" and
 * `types`) and the other keys in its `details` object (UserDetailsBean's names; levelId also gives level/levelName).
 * A company is an "equipment" row (EquipmentBean's names) holding its products in `product`.
 */
final class RegisterApi {
    static void register(StandInServer s) {
        s.post("api/v1/userDetail/update", req -> {
            JSONObject u = row(s, "user", "userid", req.param("user.userid"), "用户不存在");
            JSONObject d = u.getJSONObject("details");
            if (d == null) u.put("details", d = new JSONObject(true));
            for (String k : req.params().keySet()) {
                String v = req.param(k);
                if (k.equals("user.ids")) {
                    u.put("lable", s.labels(v));
                    u.put("ids", s.labels(v));
                } else if (k.equals("user.types")) {
                    u.put("types", split(v));
                    u.put("type", String.join("-", split(v)));
                } else if (k.equals("user.age")) {
                    u.put("age", v.isEmpty() ? 0 : Integer.parseInt(v));
                } else if (k.startsWith("user.") && !k.equals("user.userid")) {
                    u.put(k.substring(5), v);
                } else if (k.equals("nature")) {
                    d.put(k, Boolean.parseBoolean(v));
                } else if (k.equals("levelId")) {
                    JSONObject level = s.find("level", "id", v);
                    d.put("levelId", Integer.parseInt(v));
                    d.put("level", level == null ? null : v);
                    d.put("levelName", level == null ? "" : level.getString("levelName"));
                } else if (!k.startsWith("user.")) {
                    d.put(k, v);
                }
            }
            d.put("userid", u.getString("userid"));
            return u.getString("userid");
        });

        s.post("api/v1/equipment/save", req -> {
            JSONObject in = req.json();
            JSONObject u = row(s, "user", "userid", in.getString("userid"), "用户不存在");
            if (blank(in.getString("equipmentName"))) throw new StandInServer.Fail("企业名称不能为空");
            JSONObject e = new JSONObject(true);
            for (String k : new String[]{"equipmentName", "type", "logo", "equipmentAddress", "equipmentPhone", "register",
                    "phone", "email", "remark", "userid", "wordFile", "aptitudeUrl", "business", "licence", "tax"}) {
                e.put(k, in.get(k));
            }
            e.put("id", s.nextId("equipment"));
            e.put("praseNumber", 0);
            e.put("readNumber", 0);
            JSONArray products = new JSONArray();
            int pid = 1;
            for (JSONObject p : s.table("equipment")) {
                for (Object o : products(p)) pid = Math.max(pid, ((JSONObject) o).getIntValue("id") + 1);
            }
            for (Object o : JSONArray.parseArray(in.getString("result"))) {
                JSONObject p = (JSONObject) o;
                if (blank(p.getString("productName")) && blank(p.getString("productImage"))) continue;
                p.put("id", pid);
                p.put("equipmentId", e.get("id"));
                p.put("html", s.base() + "api/v1/product/" + pid++ + "/html");
                products.add(p);
            }
            e.put("product", products);
            u.put("userStatus", in.getString("userStatus"));
            return s.insert("equipment", e);
        });
        s.get("api/v1/equipment/{id}/getDetails", req -> {
            JSONObject e = row(s, "equipment", "id", req.path("id"), "企业不存在");
            e.put("readNumber", e.getIntValue("readNumber") + 1);
            e.putIfAbsent("html", s.base() + "api/v1/equipment/" + e.get("id") + "/html");
            return e;
        });
        s.post("api/v1/equipment/edit", req -> {
            JSONObject e = row(s, "equipment", "id", req.param("id"), "企业不存在");
            if (blank(req.param("isuserid"))) throw new StandInServer.Fail("请先登录");
            e.put("praseNumber", e.getIntValue("praseNumber") + 1);
            return e.getIntValue("praseNumber");
        });
        s.get("api/v1/equipment/{id}/html", req -> {
            JSONObject e = row(s, "equipment", "id", req.path("id"), "企业不存在");
            return html("<h3>" + esc(e, "equipmentName") + "</h3><p>" + esc(e, "equipmentAddress") + "</p><p>"
                    + esc(e, "equipmentPhone") + "</p><img src=\"" + esc(e, "logo") + "\"/>");
        });
        s.get("api/v1/product/{id}/html", req -> {
            for (JSONObject e : s.table("equipment")) {
                for (Object o : products(e)) {
                    JSONObject p = (JSONObject) o;
                    if (req.path("id").equals(p.getString("id"))) {
                        return html("<h3>" + esc(p, "productName") + "</h3><img src=\"" + esc(p, "productImage")
                                + "\"/><img src=\"" + esc(p, "productRegister") + "\"/>");
                    }
                }
            }
            throw new StandInServer.Fail("产品不存在");
        });

        s.get("api/v1/prepareUser/getDetails", req -> {
            JSONObject p = row(s, "prepare", "id", req.param("id"), "订单不存在");
            JSONObject o = new JSONObject(true);
            o.put("prepare", p);
            o.put("isuser", open(s.find("user", "userid", p.getString("isuserid"))));
            o.put("user", open(s.find("user", "userid", p.getString("userid"))));
            JSONObject x = p.get("expendId") == null ? null : s.find("prepareExtend", "id", p.get("expendId"));
            if (x != null) {
                x = (JSONObject) x.clone();
                Object pics = x.get("listPic");
                if (!(pics instanceof List)) x.put("listPic", split(pics == null ? "" : pics.toString()));
            }
            o.put("extend", x);
            return o;
        });
        s.post("api/v1/prepare/edit", req -> mine(s, req, "ordersStatus", "ordersRecord"));
        s.post("api/v1/prepare/modify", req -> mine(s, req, "finshStatus", "finshRecord"));
    }

    /** Sets the order's flag (accept / complete) when the order is this professional's; counts it on the professional. */
    private static JSONObject mine(StandInServer s, StandInServer.Req req, String flag, String counter) {
        JSONObject p = row(s, "prepare", "id", req.param("id"), "订单不存在");
        if (!String.valueOf(p.get("userid")).equals(req.param("userid"))) throw new StandInServer.Fail("不是您的订单");
        if (flag.equals("finshStatus") && !p.getBooleanValue("ordersStatus")) throw new StandInServer.Fail("订单尚未接单");
        if (!p.getBooleanValue(flag)) {
            JSONObject u = s.find("user", "userid", p.getString("userid"));
            if (u != null) u.put(counter, u.getIntValue(counter) + 1);
        }
        p.put(flag, Boolean.parseBoolean(req.param(flag)));
        return p;
    }

    private static JSONObject open(JSONObject u) {
        if (u == null) return null;
        JSONObject o = (JSONObject) u.clone();
        o.remove("password");
        return o;
    }

    private static JSONArray products(JSONObject e) {
        return e.getJSONArray("product") == null ? new JSONArray() : e.getJSONArray("product");
    }

    private static JSONObject row(StandInServer s, String table, String key, String value, String msg) {
        JSONObject r = s.find(table, key, value);
        if (r == null) throw new StandInServer.Fail(msg);
        return r;
    }

    private static String esc(JSONObject o, String k) {
        return o.get(k) == null ? "" : o.getString(k).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static StandInServer.Raw html(String body) {
        return new StandInServer.Raw(("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8),
                "text/html;charset=utf-8");
    }
}
