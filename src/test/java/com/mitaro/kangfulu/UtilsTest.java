package com.mitaro.kangfulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.FolderUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void mobileNumbersAndEmptyText() {
        assertTrue(CommonUtil.isMobileNO("13812345678"));
        assertTrue(CommonUtil.isMobileNO("19912345678"));
        assertFalse(CommonUtil.isMobileNO("12812345678"));
        assertFalse(CommonUtil.isMobileNO("1381234567"));
        assertFalse(CommonUtil.isMobileNO("138123456789"));
        assertFalse(CommonUtil.isMobileNO("1381234567a"));
        assertFalse(CommonUtil.isMobileNO(null));
        assertTrue(CommonUtil.isEmpty(null));
        assertTrue(CommonUtil.isEmpty(""));
        assertTrue(CommonUtil.isEmpty("  "));
        assertFalse(CommonUtil.isEmpty("0"));
    }

    @Test
    public void datesAndAmounts() {
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 4, 5, 6, 7);
        assertEquals("2020-03-04 05:06", CommonUtil.formatDateWith_(c.getTime()));
        assertEquals("2020-03-04 05:06", CommonUtil.formatDateWith_(c.getTimeInMillis()));
        assertEquals("", CommonUtil.formatDateWith_((Date) null));
        assertEquals("", CommonUtil.formatDateWith_((Long) null));
        // half up on the decimal value, not on the binary one (1.005 is 1.00499... as a double)
        assertEquals(1.01, CommonUtil.formatDouble2(1.005), 0);
        assertEquals(0.13, CommonUtil.formatDouble2(0.125), 0);
        assertEquals(2.33, CommonUtil.formatDouble2(2.3333), 0);
        assertEquals("12.50", CommonUtil.formaterDouble(12.5));
    }

    @Test
    public void wordDocumentsOnly() {
        assertTrue(FolderUtil.isWord("/sdcard/a.doc"));
        assertTrue(FolderUtil.isWord("/sdcard/B.DOCX"));
        assertFalse(FolderUtil.isWord("/sdcard/a.pdf"));
        assertFalse(FolderUtil.isWord("/sdcard/doc"));
        assertFalse(FolderUtil.isWord(null));
    }

    @Test
    public void preferencesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PreferenceUtils.getPrefString(context, "userNo", null));
        PreferenceUtils.setPrefString(context, "userNo", "u42");
        assertEquals("u42", PreferenceUtils.getPrefString(context, "userNo", ""));
        PreferenceUtils.setPrefString(context, "userNo", "");
        assertEquals("", PreferenceUtils.getPrefString(context, "userNo", "x"));
    }
}
