// Billing stand-in for the Alipay SDK's PayTask: every payment answers unpaid unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** "6001" is Alipay's "cancelled by the user"; only "9000" means paid. */
	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus every later payV2 answers. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Unlike the Alipay SDK, no cashier opens and showPayLoading is ignored; on success result
	 * stays empty, where the SDK returns the signed response.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		if ("9000".equals(resultStatus)) {
			notifyPaid(orderInfo);
		}
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", resultStatus);
		result.put("result", "");
		result.put("memo", "9000".equals(resultStatus) ? "" : "用户取消");
		return result;
	}

	/** Tells the order's notify address that the order is paid, as the payment service does. */
	private static void notifyPaid(String orderInfo) {
		try {
			Map<String, String> order = new HashMap<>();
			for (String pair : orderInfo.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			if (order.get("notify_url") == null) {
				return;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
						+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			}
			c.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
