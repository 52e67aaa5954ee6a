// Stand-in for the backend's detail, praise, comment, booking-judge and customer-service endpoints.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static standin.server.StandInServer.blank;

final class DetailsApi {
    static void register(StandInServer s) {
        s.get("api/v1/science/{id}/queryDetails", req -> read(s, "science", req.path("id")));
        s.get("api/v1/article/{id}/queryDeatails", req -> read(s, "article", req.path("id")));
        s.post("api/v1/science/edit", req -> praise(s, req, "science", "id", "praisenumber"));
        s.post("api/v1/article/edit", req -> praise(s, req, "article", "id", "praisenumber"));

        s.get("api/v1/userDetail/find", req -> professional(s, req.param("userid")));
        s.get("api/v1/userDetail/query", req -> professional(s, req.param("userid")));
        s.get("api/v1/userDetail/html", req -> {
            JSONObject u = row(s, "user", "userid", req.param("userid"));
            Object intro = u.containsKey("introduce") ? u.get("introduce") : u.getJSONObject("details") == null ? null : u.getJSONObject("details").get("introduce");
            String page = "<html><body><p>" + (intro == null ? "" : intro) + "</p></body></html>";
            return new StandInServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
        });
        s.post("api/v1/userDetail/edit", req -> praise(s, req, "user", "userid", "praiseNumber"));
        s.get("api/v1/userComment/get", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : s.where("userComment", "userid", req.param("userid"))) {
                JSONObject o = (JSONObject) c.clone();
                JSONObject u = s.find("user", "userid", c.get("isuserid"));
                if (u != null) o.put("user", pick(u, "userid", "realname", "username", "avatar"));
                out.add(o);
            }
            Collections.reverse(out);
            return out;
        });
        s.post("api/v1/userComment/save", req -> {
            JSONObject target = row(s, "user", "userid", req.param("userid"));
            if (blank(req.param("isuserid"))) throw new StandInServer.Fail("请先登录");
            if (blank(req.param("content"))) throw new StandInServer.Fail("评论内容不能为空");
            JSONObject c = pick(req.params(), "userid", "isuserid", "content", "type", "prepareId");
            c.put("createtime", System.currentTimeMillis());
            target.put("commentNumber", target.getIntValue("commentNumber") + 1);
            JSONObject order = s.find("prepare", "id", c.get("prepareId"));
            if (order != null) order.put("isComment", true);
            return s.insert("userComment", c);
        });
        s.get("api/v1/user/getJudge", req -> {
            JSONObject u = row(s, "user", "userid", req.param("userid"));
            JSONObject o = pick(u, "userid", "realname", "userStatus");
            List<String> types = types(u);
            if (!types.isEmpty()) o.put("tempList", types);
            return o;
        });

        s.get("api//v1/message/getPhone", req -> s.table("servicePhone").get(0));
        s.post("api/v1/message/save", req -> {
            if (blank(req.param("message"))) throw new StandInServer.Fail("内容不能为空");
            JSONObject m = pick(req.params(), "message", "isuserid");
            m.put("createtime", System.currentTimeMillis());
            return s.insert("message", m);
        });
        s.get("api/v1/message/get", req -> s.where("message", "isuserid", req.param("isuserid")));
    }

    /** A science or article row, its read count raised by this read. */
    private static JSONObject read(StandInServer s, String table, String id) {
        JSONObject a = row(s, table, "id", id);
        a.put("readnumber", a.getIntValue("readnumber") + 1);
        return a;
    }

    /** One praise a user: a second one by the same user is refused. */
    private static JSONObject praise(StandInServer s, StandInServer.Req req, String table, String id, String key) {
        JSONObject row = row(s, table, id, req.param(id));
        String who = req.param("isuserid");
        if (blank(who)) throw new StandInServer.Fail("请先登录");
        JSONObject p = new JSONObject();
        p.put("of", table + "/" + req.param(id) + "/" + who);
        if (s.find("praise", "of", p.get("of")) != null) throw new StandInServer.Fail("您已经点过赞了");
        s.insert("praise", p);
        row.put(key, row.getIntValue(key) + 1);
        return pick(row, key);
    }

    /** The doctor or hospital as DoctorBean/HospitalBean read it, in a one-row array. */
    static List<JSONObject> professional(StandInServer s, String userid) {
        JSONObject u = s.find("user", "userid", userid);
        List<JSONObject> out = new ArrayList<>();
        if (u == null) return out;
        u.put("readNumber", u.getIntValue("readNumber") + 1);
        JSONObject o = pick(u, "userid", "realname", "sex", "avatar", "address", "readNumber", "praiseNumber", "commentNumber");
        for (String k : Arrays.asList("hospitalName", "department", "levelName", "level", "hospitalLogo", "html")) {
            Object v = u.containsKey(k) ? u.get(k) : u.getJSONObject("details") == null ? null : u.getJSONObject("details").get(k);
            if (v != null) o.put(k, v);
        }
        if (!o.containsKey("level") && u.get("levelId") != null) o.put("level", u.getString("levelId"));
        if (!o.containsKey("html")) o.put("html", s.base() + "api/v1/userDetail/html?userid=" + userid);
        out.add(o);
        return out;
    }

    /** The service types the provider offers ("0" in-hospital diagnosis, "1" rehabilitation, "2" home visits). */
    static List<String> types(JSONObject u) {
        List<String> out = new ArrayList<>();
        Object t = u.get("tempList") != null ? u.get("tempList") : u.get("types") != null ? u.get("types") : u.get("type");
        if (t instanceof List) {
            for (Object o : (List<?>) t) out.add(String.valueOf(o));
        } else if (t != null) {
            for (String p : String.valueOf(t).split("[,\\-]")) if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    private static JSONObject row(StandInServer s, String table, String key, String value) {
        JSONObject r = s.find(table, key, value);
        if (r == null) throw new StandInServer.Fail("记录不存在");
        return r;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (from.get(k) != null) o.put(k, from.get(k));
        return o;
    }

}
