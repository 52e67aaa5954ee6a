// Stand-in for the server's user accounts: SMS code, register, login, passwords, real name, profile, share page, agreements.
// The SMS code is kept here (table smscode stands for the text message) and checked at register and at password reset.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Random;

final class UserApi {
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        s.get("api/v1/tools/get", req -> {
            String phone = need(req, "phone", "手机号码没填");
            JSONObject row = s.find("smscode", "phone", phone);
            if (row == null) row = s.insert("smscode", new JSONObject());
            row.put("phone", phone);
            row.put("code", String.valueOf(100000 + RANDOM.nextInt(900000)));
            return "验证码已发送";
        });
        s.post("api/v1/user/register", req -> {
            String phone = need(req, "phone", "手机号码不能为空");
            if (s.find("user", "phone", phone) != null) throw new StandInServer.Fail("该手机号已注册");
            useCode(s, req, phone);
            JSONObject row = new JSONObject(true);
            row.put("id", s.nextId("user"));
            String userid = String.valueOf(row.getIntValue("id"));
            while (s.find("user", "userid", userid) != null) userid = userid + "0";
            row.put("userid", userid);
            row.put("userNo", userid);
            row.put("username", req.param("username"));
            row.put("phone", phone);
            row.put("password", need(req, "password", "密码不能为空"));
            String status = req.param("userStatus");
            row.put("userStatus", status == null || status.isEmpty() ? "0" : status);
            row.put("createtime", System.currentTimeMillis());
            AppointApi.issueCoupons(s, s.insert("user", row));
            return withoutPassword(row);
        });
        s.post("api/v1/user/login", req -> {
            JSONObject row = s.find("user", "phone", req.param("username"));
            if (row == null || !String.valueOf(row.getString("password")).equals(req.param("password"))) {
                throw new StandInServer.Fail("用户名或密码错误");
            }
            row.put("logintime", System.currentTimeMillis());
            return withoutPassword(row);
        });
        s.post("api/v1/user/lost", req -> {
            JSONObject row = s.find("user", "phone", req.param("phone"));
            if (row == null) throw new StandInServer.Fail("该手机号未注册");
            String pwd = need(req, "pwd", "密码没填");
            if (!pwd.equals(req.param("againpwd"))) throw new StandInServer.Fail("两次输入密码不一致");
            useCode(s, req, req.param("phone"));
            row.put("password", pwd);
            return row.getString("userid");
        });
        s.post("api/v1/user/modifyPwd", req -> {
            JSONObject row = user(s, req.param("userid"));
            if (!String.valueOf(row.getString("password")).equals(req.param("oldPwd"))) throw new StandInServer.Fail("原密码错误");
            row.put("password", need(req, "newPwd", "请输入新密码"));
            return row.getString("userid");
        });
        s.post("api/v1/user/modify", req -> {
            JSONObject row = user(s, req.param("userid"));
            row.put("realname", need(req, "realname", "姓名不能为空"));
            row.put("idcard", need(req, "idcard", "身份证号不能为空"));
            row.put("userStatus", need(req, "userStatus", "缺少userStatus"));
            return withoutPassword(row);
        });
        s.get("api/v1/user/share", req -> {
            JSONObject row = s.find("user", "userid", req.param("isuserid"));
            String who = row == null ? "" : row.getString("username");
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + who + " 邀请您注册</h3></body></html>";
            return new StandInServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
        });
        s.get("api/v1/user/{userid}", req -> withoutPassword(user(s, req.path("userid"))));
        s.get("api/v1/html/getAgreement", req -> {
            String name = "files/agreement/" + req.param("type") + ".html";
            if (!String.valueOf(req.param("type")).matches("\\d+") || !new File(StandInServer.HOME, name).isFile()) {
                throw new StandInServer.Fail("协议不存在");
            }
            return s.base() + name;
        });
    }

    /** Checks the code sent to this phone and uses it up. */
    private static void useCode(StandInServer s, StandInServer.Req req, String phone) {
        JSONObject sent = s.find("smscode", "phone", phone);
        if (sent == null || !sent.getString("code").equals(req.param("code"))) throw new StandInServer.Fail("验证码输入有误");
        s.table("smscode").remove(sent);
    }

    private static JSONObject user(StandInServer s, String userid) {
        JSONObject row = s.find("user", "userid", userid);
        if (row == null) throw new StandInServer.Fail("用户不存在");
        return row;
    }

    private static JSONObject withoutPassword(JSONObject row) {
        JSONObject out = (JSONObject) row.clone();
        out.remove("password");
        return out;
    }

    private static String need(StandInServer.Req req, String name, String msg) {
        String v = req.param(name);
        if (v == null || v.isEmpty()) throw new StandInServer.Fail(msg);
        return v;
    }
}
