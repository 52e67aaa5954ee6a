// Stand-in for the backend's label, level and apk-version endpoints (data from data/core.json), and the temporary
// OSS credentials (STS) that the app uploads with.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
        // credentials for one hour, in the form OSSAuthCredentialsProvider reads
        s.get("api/v1/oss/sts", req -> {
            JSONObject out = new JSONObject(true);
            out.put("StatusCode", 200);
            out.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
            out.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            out.put("SecurityToken", s.issueToken());
            out.put("Expiration", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    .format(LocalDateTime.now(ZoneOffset.UTC).plusHours(1)));
            return StandInServer.Raw.json(out);
        });
    }
}
