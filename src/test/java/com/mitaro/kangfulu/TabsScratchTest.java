package com.mitaro.kangfulu;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.mitaro.kangfulu.activity.MainActivity;
import com.mitaro.kangfulu.bean.UserBean;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TabsScratchTest extends AppTestBase {
    private static int rows(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }
    @Test
    public void t() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        m.findViewById(R.id.main_radio_doctor).performClick();
        idle();
        ListView doctors = m.findViewById(R.id.doctorlistview);
        waitFor(() -> rows(doctors) == 2);
        m.getSupportFragmentManager().findFragmentById(R.id.main_doctor_fragment).getView().findViewById(R.id.search_et).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + d.findViewById(R.id.et_input));
        ((EditText) d.findViewById(R.id.et_input)).setText("骨科");
        d.findViewById(R.id.bt_ok).performClick();
        for (int i = 0; i < 30; i++) { idle(); Thread.sleep(100); System.out.println("ROWS " + rows(doctors)); }
    }
}
