/*
 * Thin static wrapper: each method forwards to the single client unchanged, so callers pass full
 * URLs and react in their own response handlers.
 */
package com.mitaro.kangfulu.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * All server calls go through one shared client; the handlers answer on the calling thread's looper.
 */
public class HttpUtil {
	/**
	 * Created once when the class loads and shared by every call.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	/** Form-encoded post. */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/** Posts a JSON body. */
	public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler handler) {
		// The entity is sent as-is with the JSON content type; building the JSON text is the
		// caller's job.
		client.post(context, url, entity, "application/json", handler);
	}
}
