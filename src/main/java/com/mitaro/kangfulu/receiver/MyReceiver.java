/*
 * Handles JPush broadcasts. A registration broadcast stores its id in Constant.registerid, while a
 * custom message or a notification forwards its extra JSON text to MyApplication's handler.
 * Nothing is parsed here; the handler receives the raw string as Message.obj.
 */
package com.mitaro.kangfulu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.mitaro.kangfulu.MyApplication;
import com.mitaro.kangfulu.utils.Constant;

/**
 * 极光推送接收: keeps the registration id, and relays a message's extra JSON ({id,type}) to
 * MyApplication's handler, which the open main screen sets.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Both branches read from the extras, so a broadcast without any is ignored.
		if (bundle == null) {
			return;
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Constant.registerid = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			MyApplication app = MyApplication.applicaiton;
			// With no application object, no extra or no handler set, the push is dropped rather
			// than queued.
			if (extra != null && app != null && app.handler != null) {
				// what keeps its default, so the handler must tell pushes apart by obj alone.
				Message msg = app.handler.obtainMessage();
				msg.obj = extra;
				app.handler.sendMessage(msg);
			}
		}
	}
}
