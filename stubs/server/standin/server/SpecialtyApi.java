// Stand-in for the server's professional area: articles, equipment, videos, points exchange, received orders.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.latest;

final class SpecialtyApi {
    static final int BEANS_A_TICKET = 100000;

    static void register(StandInServer s) {
        for (JSONObject v : s.table("video")) {
            url(s, v, "videoUrl");
            url(s, v, "imageUrl");
        }
        for (JSONObject e : s.table("equipment")) url(s, e, "logo");
        for (JSONObject a : s.table("article")) a.putIfAbsent("html", s.base() + "api/v1/article/" + a.get("id") + "/html");
        s.get("api/v1/article/get", req -> s.page(latest(s.keyword(s.table("article"), req, "title", "author")), req));
        s.post("api/v1/article/save", req -> save(s, "article", req));
        s.post("api/v1/science/save", req -> save(s, "science", req));
        for (String table : new String[]{"article", "science"}) {
            s.get("api/v1/" + table + "/{id}/html", req -> {
                JSONObject a = s.find(table, "id", req.path("id"));
                if (a == null) throw new StandInServer.Fail("文章不存在");
                String file = a.getString("fileUrl") == null ? "" : "<p><a href=\"" + a.getString("fileUrl") + "\">附件</a></p>";
                String page = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + text(a.getString("title")) + "</h3><p>"
                        + text(a.getString("author")) + " " + text(a.getString("workunit")) + "</p><p>"
                        + text(a.getString("content")) + "</p>" + file + "</body></html>";
                return new StandInServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
            });
        }
        s.get("api/v1/equipment/getList", req -> s.page(s.keyword(s.table("equipment"), req, "equipmentName"), req));
        s.get("api/v1/video/getList", req -> s.page(latest(s.keyword(s.table("video"), req, "videoName")), req));
        s.post("api/v1/video/edit", req -> {
            JSONObject v = s.find("video", "id", req.param("id"));
            if (v == null) throw new StandInServer.Fail("视频不存在");
            if (blank(req.param("isuserid"))) throw new StandInServer.Fail("请先登录");
            v.put("praseNumber", v.getIntValue("praseNumber") + 1);
            return v.getInteger("praseNumber");
        });
        s.get("api/v1/change/getGold", req -> {
            int gold = 0, video = 0;
            for (JSONObject c : s.where("change", "isuserid", req.param("isuserid"))) {
                if (c.getIntValue("category") == 3) gold += c.getIntValue("gold");
                else video += c.getIntValue("gold");
            }
            JSONObject o = new JSONObject(true);
            o.put("totalGold", gold);
            o.put("totalVideo", video);
            return o;
        });
        s.post("api/v1/change/save", req -> {
            JSONObject u = s.find("user", "userid", req.param("isuserid"));
            if (u == null) throw new StandInServer.Fail("请先登录");
            int category = Integer.parseInt(req.param("category"));
            String kind = category == 3 ? "goldTicket" : category == 4 ? "videoTicket" : null;
            if (kind == null) throw new StandInServer.Fail("兑换类别有误");
            int tickets = req.params().getIntValue(kind);
            if (tickets <= 0) throw new StandInServer.Fail("请选择兑换数量");
            int cost = tickets * BEANS_A_TICKET;
            if (u.getIntValue("gold") < cost) throw new StandInServer.Fail("康复豆不足");
            u.put("gold", u.getIntValue("gold") - cost);
            JSONObject c = new JSONObject(true);
            c.put("isuserid", u.getString("userid"));
            c.put("category", category);
            c.put(kind, tickets);
            c.put("gold", cost);
            c.put("type", req.param("type"));
            c.put("createtime", System.currentTimeMillis());
            s.insert("change", c);
            return u.getIntValue("gold");
        });
        s.get("api/v1/prepare/find", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.page(latest(s.where("prepare", "userid", req.param("userid"))), req)) {
                JSONObject o = (JSONObject) p.clone();
                o.putIfAbsent("orderStatusV2", String.valueOf(p.getIntValue("payStatus")));
                JSONObject booker = s.find("user", "userid", p.get("isuserid"));
                if (booker != null) {
                    o.putIfAbsent("realname", booker.get("realname"));
                    o.putIfAbsent("username", booker.get("username"));
                }
                out.add(o);
            }
            return out;
        });
    }

    /** Stores an uploaded article as the list reads it (SpecialArticleBean), with a page of its own as html. */
    private static JSONObject save(StandInServer s, String table, StandInServer.Req req) {
        for (String k : new String[]{"title", "author", "workunit"}) {
            if (blank(req.param(k))) throw new StandInServer.Fail("请填写完整的文章信息");
        }
        if (blank(req.param("content")) && blank(req.param("fileUrl"))) throw new StandInServer.Fail("请选择文档或者输入文档");
        JSONObject a = new JSONObject(true);
        a.put("id", s.nextId(table));
        for (String k : new String[]{"title", "author", "workunit", "content", "fileUrl", "ids"}) a.put(k, req.param(k));
        a.put("userid", req.param("user.userid"));
        JSONObject author = s.find("user", "userid", a.get("userid"));
        if (author != null) author.put("articleNumber", author.getIntValue("articleNumber") + 1);
        a.put("createtime", System.currentTimeMillis());
        a.put("praisenumber", 0);
        a.put("readnumber", 0);
        a.put("html", s.base() + "api/v1/" + table + "/" + a.get("id") + "/html");
        return s.insert(table, a);
    }

    private static void url(StandInServer s, JSONObject row, String key) {
        String path = row.getString(key);
        if (path != null && path.startsWith("files/")) row.put(key, s.base() + path);
    }

    private static String text(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;");
    }

}
