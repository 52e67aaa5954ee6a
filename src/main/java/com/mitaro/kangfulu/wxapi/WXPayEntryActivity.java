/*
 * Handles each incoming intent with the WeChat SDK's IWXAPI. An intent it cannot handle closes the
 * screen at once; a response is routed to one order screen's handler before closing.
 */
package com.mitaro.kangfulu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mitaro.kangfulu.activity.AppointOrderDetailActivity;
import com.mitaro.kangfulu.activity.CreateOrderOKActivity;
import com.mitaro.kangfulu.utils.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: WeChat opens this screen with the pay result; the errCode (0 = paid) goes to the
 * order screen that started the payment, as a WXPAY_CODE message.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		// A false return from handleIntent means the intent was not handled, so the screen closes.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent when this activity is reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Handler handler = null;
		// AppointOrderDetailActivity is checked first, so if both screens are open only it
		// receives the code. If neither is open, the result is dropped.
		if (isOpen(AppointOrderDetailActivity.activity)) {
			handler = AppointOrderDetailActivity.activity.handler;
		} else if (isOpen(CreateOrderOKActivity.activity)) {
			handler = CreateOrderOKActivity.activity.handler;
		}
		if (handler != null) {
			// errCode travels boxed as an Integer in msg.obj.
			Message msg = handler.obtainMessage(Constant.WXPAY_CODE, resp.errCode);
			handler.sendMessage(msg);
		}
		finish();
	}

	private static boolean isOpen(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
