/*
 * Static helpers used by the activities. They cover moving to another activity with string extras
 * while finishing the caller, showing toasts and debug logs, classifying connectivity, showing an
 * OK/Cancel dialog, opening network settings, and getting a preferences editor. The rest read the
 * app's versionCode, choose a splash image by hour of day, and hand an APK to the system
 * installer.
 */
package com.telnoto.jbxt.change;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.telnoto.jbxt.R;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

public class Utils {

	/**
	 * datas holds key/value pairs, for example ("id","5","name","a") gives extras id=5 and name=a.
	 * An odd count logs NOT_ENOUGHT and returns without navigating. The context is cast to
	 * Activity and finished, so callers must pass an Activity.
	 */
	public static void toActivity(Context context, Class<?> targetClass,
			String... datas) {
		Intent intent = new Intent(context, targetClass);
		// Calling with no extra arguments gives an empty array of length 0, so no extras are
		// added.
		if (datas != null) {
			int length = datas.length;
			if (length % 2 != 0) {
				logD(Utils.NOT_ENOUGHT);
				return;
			}
			for (int i = 0; i < length / 2; i++) {
				intent.putExtra(datas[i * 2], datas[i * 2 + 1]);
			}
		}
		context.startActivity(intent);
		((Activity) context).finish();
	}

	public static final String NOT_ENOUGHT = "请检查数据完整性!";
	public static final String TAG = "Utils";

	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 可变参日志输出: 两个参数时第一个为tag, 第二个为日志内容; 第一个参数总会以默认TAG输出
	 */
	public static void logD(String... msg) {
		// With two arguments the content goes out under the given tag, and the first argument is
		// then also logged under TAG.
		if (msg.length == 2) {
			Log.d(msg[0], msg[1]);
		}
		Log.d(TAG, msg[0]);
	}

	/**
	 * Any connected network whose type name is not "WIFI" is reported as NETWORK_GPS.
	 */
	public static final int NETWORK_NO = 0;
	public static final int NETWORK_GPS = 1;
	public static final int NETWORK_WIFI = 2;

	public static int netStatus(Context context) {
		int flag = NETWORK_NO;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nf = cm.getActiveNetworkInfo();
		if (nf != null && nf.isConnected()) {
			// Type names are compared exactly, so a mobile connection gives NETWORK_GPS (1) and a
			// Wi-Fi connection gives NETWORK_WIFI (2).
			flag = ("WIFI".equals(nf.getTypeName())) ? NETWORK_WIFI : NETWORK_GPS;
		}
		return flag;
	}



	/**
	 * @param context
	 *            上下文
	 * @param positiveListener
	 *            确定按钮监听
	 * @param negativeListener
	 *            取消按钮监听
	 * @param map
	 *            标题(title)和消息(msg)
	 */
	public static void choose(Context context,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			Map<String,String> map) {
		// The title and message are read only from the "title" and "msg" keys. A null map gives a
		// dialog with only the two buttons, and a null listener makes a button just dismiss the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (map != null) {
			if(map.containsKey("title")){
				builder.setTitle(map.get("title"));
			}
			if(map.containsKey("msg")){
				builder.setMessage(map.get("msg"));
			}
		}
		builder.setPositiveButton("确定", positiveListener);
		builder.setNegativeButton("取消", negativeListener);
		builder.show();
	}

	public static void setNet(Context context) {
		Intent intent = null;
			// Above API 10 it opens the Wi-Fi settings action; older releases address the wireless
			// settings component directly.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				// 3.0以上
				intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction(Intent.ACTION_VIEW);
			}
		context.startActivity(intent);
	}

	public static SharedPreferences.Editor getEditor(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// Returns a fresh editor, and changes are stored only when the caller commits, as setNet's
		// negative path does.
		return sp.edit();
	}
	
	public static int getAppVersion(Context context){
		// Stays 0 when the package lookup throws.
		int v = 0;
		try {
			v = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	/**
	 * 根据时间判断图片
	 */
	public static int getId() {
		// Hour bands: 0–4 t1, 5–8 t2, 9–11 t3, 12–13 t4, 14–17 t5, 18 t6, 19–23 t7; for example
		// 13:30 gives hour 13 and t4.
		Calendar ca = Calendar.getInstance();
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int resid = 0;
		if (hour < 5) {
			resid = R.drawable.t1;
		} else if (hour < 9) {
			resid = R.drawable.t2;
		} else if (hour < 12) {
			resid = R.drawable.t3;
		} else if (hour < 14) {
			resid = R.drawable.t4;
		} else if (hour < 18) {
			resid = R.drawable.t5;
		} else if (hour < 19) {
			resid = R.drawable.t6;
		} else {
			resid = R.drawable.t7;
		}
		return resid;
	}
	
	public static void installApk(Context context,File file){
		  Intent i = new Intent();  
          i.setAction(Intent.ACTION_VIEW);  
          i.addCategory(Intent.CATEGORY_DEFAULT);  
          i.setType("application/vnd.android.package-archive");  
          // setDataAndType replaces the type set on the line above. FLAG_ACTIVITY_NEW_TASK lets
          // the installer start even though SplishActivity finishes just before this call.
          i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
          context.startActivity(i);
	}
}
