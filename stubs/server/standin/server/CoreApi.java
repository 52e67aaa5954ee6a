// Stand-in for the backend's label, level and apk-version endpoints (data from data/core.json).
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class CoreApi {
    static void register(StandInServer s) {
        // disease labels that are on the shelf (isUpDown)
        s.get("api/v1/lable/get", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : s.table("label")) {
                if (row.getBooleanValue("isUpDown")) out.add(row);
            }
            return out;
        });
        s.get("api/v1/level/get", req -> new ArrayList<>(s.table("level")));
        // the newest apk, with the URL it is served from
        s.get("api/apk/v1/get", req -> {
            JSONObject newest = null;
            for (JSONObject row : s.table("apk")) {
                if (newest == null || row.getIntValue("versionCode") > newest.getIntValue("versionCode")) newest = row;
            }
            if (newest == null) throw new StandInServer.Fail("no apk");
            JSONObject out = (JSONObject) newest.clone();
            out.put("url", s.base() + "files/" + newest.getString("fileName"));
            return out;
        });
    }
}
