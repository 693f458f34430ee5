// Stand-in for the afinal library (not served by any registry): HTTP GET and download off the main
// thread through HttpURLConnection (so http.proxyHost/http.proxyPort apply), reporting on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Calls onSuccess with the body as a String. */
	public void get(final String url, final AjaxCallBack<? extends Object> callBack) {
		request(url, null, callBack);
	}

	/** Writes the body to target, reporting progress, then calls onSuccess with the File. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		request(url, new File(target), callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void request(final String url, final File target, final AjaxCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					final long total = conn.getContentLengthLong();
					OutputStream out = target == null ? new ByteArrayOutputStream()
							: new FileOutputStream(target);
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						if (target != null) {
							final long current = done;
							main.post(new Runnable() {
								public void run() {
									callBack.onLoading(total, current);
								}
							});
						}
					}
					in.close();
					out.close();
					final Object result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
