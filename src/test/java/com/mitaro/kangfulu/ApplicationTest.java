package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.utils.Constant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class ApplicationTest extends AppTestBase {

    @Test
    public void startLoadsLabelsAndLevelsFromServer() {
        List<String> labels = new ArrayList<>();
        labels.add("全部");
        for (JSONObject row : server.table("label")) {
            if (row.getBooleanValue("isUpDown")) labels.add(row.getString("lableName"));
        }
        List<String> levels = new ArrayList<>();
        for (JSONObject row : server.table("level")) levels.add(row.getString("levelName"));

        waitFor(() -> app.listLabel.size() == labels.size() && app.getListDoctorType().size() == levels.size());
        List<String> gotLabels = new ArrayList<>();
        for (LabelBean l : app.listLabel) gotLabels.add(l.getLableName());
        List<String> gotLevels = new ArrayList<>();
        for (DoctorTypeBean d : app.getListDoctorType()) gotLevels.add(d.getLevelName());
        assertEquals(labels, gotLabels);
        assertEquals(levels, gotLevels);
        // the push registration id is kept for the interactions the user sends
        assertNotNull(Constant.registerid);
    }

    @Test
    public void pushMessageReachesTheOpenScreensHandler() {
        List<Object> got = new ArrayList<>();
        app.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(msg.obj);
            }
        };
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "new").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":3,\"type\":0}"));
        waitFor(() -> !got.isEmpty());
        assertEquals("{\"id\":3,\"type\":0}", got.get(0));
    }
}
