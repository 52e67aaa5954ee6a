// Stand-in for the JPush client SDK (no registry serves it): init hands the app a local registration id; no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String registrationId;

	/** No service here, so no log to switch. */
	public static void setDebugMode(boolean on) {
	}

	/** Registers this install and tells the app's receiver its id, as the service does after registering. */
	public static void init(Context context) {
		if (registrationId == null) {
			// Unlike JPush, whose server assigns this id, it is a random value made here and kept
			// only while the process lives.
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}
}
