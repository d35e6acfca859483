/*
 * Stand-in for afinal's FinalHttp (afinal is served by no registry): GET and form POST over
 * HttpURLConnection on a background thread; the body (UTF-8) or the failure goes to the
 * AjaxCallBack on the main thread. errorNo is the HTTP status, 0 when none came.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private final Executor executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, callBack);
	}

	/** params may be null: the form is then empty. */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params == null ? "" : params.getParamString(), callBack);
	}

	private void request(final String url, final String form, final AjaxCallBack<String> callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					if (code >= 300) {
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					final String result = body.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}
}
