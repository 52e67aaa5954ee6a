/*
 * Small stateless helpers for input checks, screen width, date text and two-decimal rounding.
 */
package com.mitaro.kangfulu.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * Compiled once. For example, 13812345678 matches, while 12812345678 fails on its second digit
	 * and a 10-digit number fails on length.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** True for null, "" and blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 13..19. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** "yyyy-MM-dd HH:mm", or "" for null. */
	public static String formatDateWith_(Date date) {
		return date == null ? "" : formatDateSimple(date, "yyyy-MM-dd HH:mm");
	}

	public static String formatDateWith_(Long millis) {
		return millis == null ? "" : formatDateWith_(new Date(millis));
	}

	public static String formatDateSimple(Date date, String pattern) {
		// Built on each call, so concurrent callers never share a formatter instance.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Rounds half up to 2 decimals. */
	public static double formatDouble2(double d) {
		// Going through Double.toString keeps the decimal as written: 2.675 becomes "2.675" and
		// rounds to 2.68, although the binary value of 2.675 lies slightly below it.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** The amount as text with 2 decimals, e.g. "12.50". */
	public static String formaterDouble(double d) {
		// Same rounding as formatDouble2, but toPlainString keeps trailing zeros and avoids
		// exponent notation: 12.5 gives "12.50".
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
