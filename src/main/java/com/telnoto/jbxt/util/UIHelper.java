/*
 * Static helpers for toasts, local files and web links; they keep no state, and each call works
 * only on its arguments.
 */
package com.telnoto.jbxt.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

/**
 * 界面与文件辅助方法
 */
public class UIHelper {

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取本地图片，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	public static String getSdcardDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 打开网页中的链接：与起始页同站（协议和主机相同）的在本页打开，站外的交给浏览器，不带本页的js接口
	 */
	public static void openLink(WebView view, String url, String page) {
		Uri link = Uri.parse(url);
		Uri start = Uri.parse(page);
		// Only scheme and host are compared, so another path or port on the same host still loads
		// in place, while http and https of one host count as different sites.
		if (TextUtils.equals(link.getScheme(), start.getScheme())
				&& TextUtils.equals(link.getHost(), start.getHost())) {
			view.loadUrl(url);
		} else {
			// FLAG_ACTIVITY_NEW_TASK lets this start work even when the WebView's context is not
			// an Activity.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, link)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
