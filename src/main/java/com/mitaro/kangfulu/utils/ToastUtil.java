/*
 * One-line toast helper that uses MyApplication.context, so no Activity is needed; that field must
 * be set before the first call.
 */
package com.mitaro.kangfulu.utils;

import android.widget.Toast;

import com.mitaro.kangfulu.MyApplication;

public class ToastUtil {
	/** Shows a short toast with the application context; call it on the UI thread. */
	public static void showToast(String msg) {
		Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
	}
}
