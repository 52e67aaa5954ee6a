/*
 * Mutable static fields shared by the whole process: server addresses, the signed-in user and
 * token, the push id, an update flag, Message codes and booking time slots. Every value lives only
 * in memory and returns to its initial value when the process restarts.
 */
package com.mitaro.kangfulu.utils;

import com.mitaro.kangfulu.bean.UserBean;

/**
 * App-wide settings and the signed-in user. IP, endpoint and OSSURL point at the stand-in
 * server on this machine; they are not final so a test can point them at its own server.
 */
public class Constant {
	/** Base of every API call, ending in "/". */
	public static String IP = "http://127.0.0.1:8080/";
	/** OSS endpoint the uploads go to. */
	public static String endpoint = "http://127.0.0.1:8080/";
	/** Public URL prefix of uploaded objects: OSSURL + key fetches one back. */
	public static String OSSURL = "http://127.0.0.1:8080/oss/";

	/** The logged-in user, null when nobody is signed in. */
	public static UserBean bean;
	/**
	 * Kept alongside bean; like it, null until something assigns it.
	 */
	public static String TOKEN;
	/** Push registration id, sent with interactions. */
	public static String registerid;
	/** Asks the server for a newer apk when the main screen opens. */
	public static boolean MyAutoUpdate = true;

	/** Message.what of the payment results. */
	public static int ALIPAY_CODE = 1001;
	/**
	 * Distinct from ALIPAY_CODE, so one handler can tell the two payment results apart.
	 */
	public static int WXPAY_CODE = 1002;

	/** Time slots of hospital bookings (types 0 and 1), each starting with "HH:mm". */
	public static String[] times_HOSIPITAL = { "08:00", "09:00", "10:00", "11:00", "14:00", "15:00", "16:00",
			"17:00" };
	/** Time slots of home-service bookings. */
	public static String[] times_IN_HOME = { "09:00", "11:00", "14:00", "16:00", "19:00" };
}
