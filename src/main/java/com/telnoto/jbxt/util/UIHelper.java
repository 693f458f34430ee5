package com.telnoto.jbxt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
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
}
