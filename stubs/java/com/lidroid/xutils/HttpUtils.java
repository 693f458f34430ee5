// Stand-in for the xUtils library (not served by any registry): HTTP GET off the main thread through
// HttpURLConnection (so http.proxyHost/http.proxyPort apply), reporting on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final int timeout;
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The method argument is ignored and every request is a GET, with the parameters only in the
	 * query string. This differs from xUtils, which sends the request with the method it is given.
	 */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final String fullUrl = params == null ? url : params.appendTo(url);
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				Runnable report;
				try {
					@SuppressWarnings("unchecked")
					final T body = (T) get(fullUrl);
					report = new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(body));
						}
					};
				} catch (final IOException e) {
					report = new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					};
				}
				final Runnable r = report;
				main.post(new Runnable() {
					public void run() {
						if (!handler.isCancelled()) {
							r.run();
						}
					}
				});
			}
		}.start();
		return handler;
	}

	private String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
