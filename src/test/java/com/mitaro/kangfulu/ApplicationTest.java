/*
 * Checks that at start the application fetches the label and doctor-level tables from the test
 * server and keeps them on the application object in server order, and that a push registration id
 * is set.
 */
package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.alibaba.fastjson.JSONObject;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.bean.LabelBean;
import com.mitaro.kangfulu.utils.Constant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ApplicationTest extends AppTestBase {

    @Test
    public void startLoadsLabelsAndLevelsFromServer() {
        // Expected labels are the fixed "全部" entry first, then only the rows flagged isUpDown, in
        // table order.
        List<String> labels = new ArrayList<>();
        labels.add("全部");
        for (JSONObject row : server.table("label")) {
            if (row.getBooleanValue("isUpDown")) labels.add(row.getString("lableName"));
        }
        List<String> levels = new ArrayList<>();
        for (JSONObject row : server.table("level")) levels.add(row.getString("levelName"));

        // Only the sizes are polled, because both loads finish asynchronously. The names are
        // compared once both lists are complete.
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
}
