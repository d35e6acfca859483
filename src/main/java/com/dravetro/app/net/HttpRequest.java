package com.dravetro.app.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Multipart posts (picture uploads) through one shared AsyncHttpClient; the handler is called on
 * the thread that created it.
 */
public class HttpRequest {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
