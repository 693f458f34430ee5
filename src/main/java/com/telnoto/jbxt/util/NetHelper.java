/*
 * Network helpers bound to the Context and ConnectivityManager passed to the constructor. They
 * check connectivity and show toasts, offer a dialog that opens the device's network settings,
 * download a URL to a file, compare the installed versionCode with a JSON update endpoint, and
 * fetch a JSON object over GET. The class extends Activity, but all UI and package calls go
 * through mContext. The download and HTTP methods block until the response has been read, and they
 * report failure by returning false or null instead of throwing.
 */
package com.telnoto.jbxt.util;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetHelper extends Activity {
	private ConnectivityManager mConnectivityManager;
	private Context mContext;

	/**
	 * Both are kept for every later call; mContext must be able to show toasts and dialogs and
	 * start activities.
	 */
	public NetHelper(Context c, ConnectivityManager C) {
		mContext = c;
		mConnectivityManager = C;

		System.out.println("上下文：" + mContext + "   连接对象：" + mConnectivityManager);
	}

	/*
	 * 检查网络连接情况&&网络类型
	 */
	public Boolean checkNetWork() {
		// 获得连接管理器对象
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// 判断如果mNetworkInfo==null 则返回false
		if (mNetworkInfo != null) {

			if (mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
				System.out.println("---网络已连接---");

				// 获取Gprs和Wifi的实例对象，没有这种网络的设备（如只有Wifi的平板）得到null
				NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
				// A missing network type is mapped to UNKNOWN, so the checks below simply fail for
				// it instead of throwing.
				State Gprs = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
				State Wifi = wifiInfo == null ? State.UNKNOWN : wifiInfo.getState();

				// 判断当前Gprs连接
				if (Gprs == State.CONNECTED || Gprs == State.CONNECTING) {
					Toast.makeText(mContext, "WIFI环境更佳哦！",
							Toast.LENGTH_LONG).show();
					System.out.println("---现在是GPRS连接---");
				}
				// 判断当前是Wifi连接
				else if (Wifi == State.CONNECTED || Wifi == State.CONNECTING) {
					System.out.println("---现在是WIFI连接---");
				}

				// Any available active network counts, including types other than mobile or Wi-Fi.
				return true;
			} else {
				Toast.makeText(mContext, "连接不可用，请稍后再试...", Toast.LENGTH_SHORT)
						.show();

				System.out.println("---网络连接不可用----");
				return false;
			}

		}
		// With no active network at all, false is returned without a toast.
		return false;

	}

	/*
	 * 网络设置
	 */
	public void setNetWork() {
		// Showing an AlertDialog needs a window, so mContext should be an Activity here.
		Builder builder = new Builder(mContext);

		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，是否开启？");

		builder.setPositiveButton("设置", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 判断SDK版本号
				int osVersion = android.os.Build.VERSION.SDK_INT;
				System.out.println("---当前版本号是" + osVersion + "---");

				Intent settingsIntent;
				// From API 11 on, Wi-Fi settings open by action; older releases open the wireless
				// settings screen by explicit component.
				if (osVersion > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					settingsIntent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					settingsIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					settingsIntent.setComponent(comp);
					settingsIntent.setAction(Intent.ACTION_VIEW);
				}
				mContext.startActivity(settingsIntent);

			}
		});

		// AlertDialog closes itself on a button press, so an empty handler is enough for cancel.
		builder.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create();
		builder.show();

	}

	/*
	 * 下载文件
	 */
	public boolean DowloadFile(String HttpUrl, String path, String name) {
		// Returns true only after the whole body has been copied to path/name. A malformed URL or
		// any I/O error prints a stack trace and returns false.
		try {
			URL url = new URL(HttpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			InputStream is = conn.getInputStream();
			if (is == null) {
				System.out.println("---连接失败---");
				return false;
			} else {
				System.out.println("---连接成功---");
			}

			// path is the target directory and name the file inside it.
			File file = new File(path, name);
			File file_temp = new File(path);
			if (!file_temp.exists()) {
				file_temp.mkdirs();
				System.out.println("---文件夹正在创建---");
			}

			// Checking again after mkdirs catches a directory that could not be created.
			if (!file_temp.exists()) {
				System.out.println("---创建失败---");
				is.close();
				return false;
			} else {
				System.out.println("---创建成功---");
			}

			// An existing file with the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(file);
			// Buffer of 1 MiB; each write copies only the numread bytes that the last read
			// actually filled.
			byte buf[] = new byte[1024 * 1024];

			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
			}

			fos.flush();
			fos.close();
			is.close();

			System.out.println("---下载成功---");

			return true;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * 检查软件是否需要更新
	 */
	public String needUpdate(String HttpUrl) {
		// Returns "false" when the server VersionCode equals the local versionCode, and
		// "true||url||intro||name" when they differ, including a lower server version. It returns
		// null on a non-200 reply or a caught exception. Example: local 5 with server "6" yields
		// "true||" + UpgradeUrl + "||" + UpgradeIntro + "||" + UpgradeName.
		try {
			// 获取当前软件版本号，单从其他类中获取应用程序相关信息。
			PackageInfo packageInfo = this.mContext.getPackageManager()
					.getPackageInfo(this.mContext.getPackageName(), 0);

			int localVersion = packageInfo.versionCode;

			// 请求网络更新信息
			URL url = new URL(HttpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The limit is 3000 ms for connecting only; no read timeout is set.
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// 检查响应码
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				System.out.println("---连接成功---");

				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				byte[] buf = new byte[1024];
				int length = -1;
				while ((length = is.read(buf)) != -1) {
					bos.write(buf, 0, length);
				}
				is.close();

				// new String decodes with the platform default charset, which is UTF-8 on Android.
				JSONObject jObject = JSONObject.parseObject(new String(bos
						.toByteArray()));

				// 获取服务器相关更新信息
				String VersionString = jObject.getString("VersionCode");

				String UpgradeName = jObject.getString("UpgradeName");
				String UpdateUrl = jObject.getString("UpgradeUrl");
				String UpdateIntro = jObject.getString("UpgradeIntro");

				// A VersionCode that is not numeric throws NumberFormatException. That exception
				// is not one of the caught types, so it reaches the caller.
				int netVersion = Integer.valueOf(VersionString);
				if (netVersion == localVersion) {
					return "false";
				}

				return "true||" + UpdateUrl + "||" + UpdateIntro + "||"
						+ UpgradeName;
			} else {
				System.out.println("---连接失败---");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Makes the same GET and 3000 ms connect timeout as needUpdate and returns the parsed body. It
	 * returns null on a non-200 reply, a malformed URL or an I/O error.
	 */
	public JSONObject getJsonObject(String HttpUrl) {
		try {
			URL url = new URL(HttpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				System.out.println("---连接成功---");
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				byte[] buf = new byte[1024];
				int length = -1;
				while ((length = is.read(buf)) != -1) {
					bos.write(buf, 0, length);
				}
				is.close();

				return JSONObject.parseObject(new String(bos.toByteArray()));
			} else {
				System.out.println("---连接失败---");
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
