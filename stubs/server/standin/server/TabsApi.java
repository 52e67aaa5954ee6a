// Stand-in for the backend's main-tab lists: adverts, science articles, hospitals, doctors, interactions, the market page.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static standin.server.StandInServer.latest;

final class TabsApi {
    static void register(StandInServer s) {
        for (JSONObject a : s.table("advert")) url(s, a, "image");
        for (JSONObject a : s.table("science")) {
            url(s, a, "logo");
            a.putIfAbsent("html", s.base() + "api/v1/science/" + a.get("id") + "/html");
        }
        for (JSONObject u : s.table("user")) {
            url(s, u, "avatar");
            if (u.getJSONObject("details") != null) url(s, u.getJSONObject("details"), "hospitalLogo");
        }
        s.get("api/v1/advert/get", req -> s.where("advert", "type", req.param("type")));
        s.get("api/v1/science/get", req -> s.page(latest(s.keyword(s.table("science"), req, "title", "author", "workunit")), req));
        s.get("api/v1/userDetail/get", req -> s.page(s.keyword(professionals(s, "4"), req, "hospitalName", "department", "address"), req));
        s.get("api/v1/userDetail/getList", req -> {
            List<JSONObject> doctors = s.keyword(professionals(s, "3"), req, "realname", "hospitalName", "department", "levelName");
            String level = req.param("levelName");
            if (level != null && !level.isEmpty()) doctors.removeIf(d -> !level.equals(d.getString("levelName")));
            return s.page(doctors, req);
        });
        s.get("api/v1/interaction/get", req -> s.page(latest(s.where("interaction", "type", req.param("type"))), req));
        s.post("api/v1/interaction/save", req -> {
            JSONObject u = s.find("user", "userid", req.param("user.userid"));
            if (u == null) throw new StandInServer.Fail("请先登录");
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) throw new StandInServer.Fail("输入内容不能为空");
            JSONObject o = new JSONObject(true);
            o.put("content", content);
            o.put("type", req.params().getIntValue("type"));
            o.put("registerid", req.param("registerid"));
            o.put("createtime", System.currentTimeMillis());
            JSONObject who = new JSONObject(true);
            for (String k : new String[]{"userid", "realname", "avatar"}) who.put(k, u.get(k));
            o.put("user", who);
            return s.insert("interaction", o);
        });
        s.get("html/market.html", req -> new StandInServer.Raw(
                Files.readAllBytes(StandInServer.HOME.toPath().resolve("files/market.html")), "text/html;charset=utf-8"));
    }

    /** Users of this userStatus ("3" doctor, "4" hospital) as DoctorBean / HospitalBean read them. */
    private static List<JSONObject> professionals(StandInServer s, String status) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.where("user", "userStatus", status)) {
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"userid", "realname", "sex", "avatar", "address", "readNumber", "praiseNumber", "commentNumber"}) {
                o.put(k, u.get(k));
            }
            JSONObject d = u.getJSONObject("details");
            for (String k : new String[]{"hospitalName", "department", "levelName", "level", "hospitalLogo"}) {
                o.put(k, u.containsKey(k) ? u.get(k) : d == null ? null : d.get(k));
            }
            out.add(o);
        }
        return out;
    }

    /** Makes a seeded "files/..." path a URL of this server. */
    private static void url(StandInServer s, JSONObject row, String key) {
        String path = row.getString(key);
        if (path != null && path.startsWith("files/")) row.put(key, s.base() + path);
    }
}
