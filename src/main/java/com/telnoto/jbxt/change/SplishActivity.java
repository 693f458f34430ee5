/*
 * Splash screen that checks connectivity and then asks a version endpoint whether a newer build
 * exists. onCreate starts NetService and initAll, whose background thread posts status codes to
 * the main-thread handler, which updates the label and runs the next step. With no network, a
 * dialog either opens the system settings or records an offline start and moves to CoreActivity.
 * When the user opens the settings, the flag is set, so the connectivity receiver restarts the
 * version check once a network is available. An offered update is downloaded, checked for package
 * name and signature against the running app, and passed to the system installer; refusals and
 * failures move on to CoreActivity.
 */
package com.telnoto.jbxt.change;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnoto.jbxt.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SplishActivity extends FinalActivity {

	/**
	 * Base query for the version check; checkVersion appends "&sysversion=" plus the installed
	 * versionCode.
	 */
	private final String API_URL = "http://api.update-host.example/app/sys/Default.ashx?do=checkversion";
	@ViewInject(id = R.id.splich_ll)
	private LinearLayout splich_ll;
	@ViewInject(id = R.id.splish_iv)
	private ImageView splish_iv;
	@ViewInject(id = R.id.splish_tv)
	private TextView splish_tv;
	private IntentFilter filter;
	private MyReceiver receiver;
	private Context ctx;
	/**
	 * Set true only by the positive button of the no-network dialog, so connectivity broadcasts
	 * are ignored until the user has gone to the network settings.
	 */
	private boolean flag;
	private SharedPreferences.Editor editor;
	/**
	 * Message codes for the handler. Both codes differ from Utils.NETWORK_NO (0), which is also
	 * sent as a message code.
	 */
	private static final int CHECK_NET = 3;
	private static final int CHECK_VER = 4;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 无网络状态
			case Utils.NETWORK_NO:
				setNet();
				break;
			// 检查版本
			case CHECK_VER:
				splish_tv.setText("正在检查版本更新");
				checkVersion();
				break;
			case CHECK_NET:
				splish_tv.setText("正在检查网络连接");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splish);
		ctx = this;
		startService(new Intent(ctx, NetService.class));

		initAll();

	}

	// 初始化数据
	private void initAll() {
		// 设置背景
		splish_iv.setBackgroundResource(Utils.getId());
		// 注册网络监听
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new MyReceiver();
		// Registration is paired with unregisterReceiver in onDestroy; any broadcast that arrives
		// while flag is false does nothing.
		registerReceiver(receiver, filter);
		// 检查网络
		new Thread() {
			@Override
			public void run() {
				// The status is read before the pause, and the 1.5 s sleep keeps the "checking
				// network" text visible before the result message replaces it.
				int status = Utils.netStatus(ctx);
				// 检查网络
				handler.sendEmptyMessage(CHECK_NET);
				SystemClock.sleep(1500);
				if (status == Utils.NETWORK_NO) {
					handler.sendEmptyMessage(status);
				} else {
					handler.sendEmptyMessage(CHECK_VER);
					SystemClock.sleep(1500);
				}
			};
		}.start();
	}

	// 网络监听Receiver
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Requires both an available active network and the flag, so only a return from the
			// settings dialog triggers a check.
			if (info != null && info.isAvailable() & flag) {
				// Cleared before posting so that repeated connectivity broadcasts start only one
				// version check.
				flag = false;
				handler.sendEmptyMessage(CHECK_VER);
			}
		}

	}

	// 提示设置网络
	private void setNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "网络设置");
		map.put("msg", "无网络状态下部分功能将无法使用，是否进行设置?");
		Utils.choose(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity stays open while the settings screen is shown, so the receiver can
				// resume the flow when the user comes back with a network.
				flag = true;
				Utils.setNet(ctx);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining stores isConn=false in the "config" preferences before leaving for
				// CoreActivity.
				editor = Utils.getEditor(ctx, "config");
				editor.putBoolean("isConn", false);
				editor.commit();
				Utils.toActivity(ctx, CoreActivity.class);
			}
		}, map);
	}

	// 检测版本
	private void checkVersion() {
		splish_tv.setText("正在检查版本更新");
		// For example, versionCode 7 gives "...do=checkversion&sysversion=7"; a failed version
		// lookup sends 0.
		String url = API_URL + "&sysversion=" + Utils.getAppVersion(ctx);
		FinalHttp http = new FinalHttp();
		http.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.Toast(ctx, "检查更新失败!");
				Utils.toActivity(ctx, CoreActivity.class);
			}

			@Override
			public void onSuccess(Object t) {
				try {
					// The body is read as JSON text: code "1" means an update with "updatefile"
					// and "description" fields, and any other code goes straight on.
					JSONObject json = new JSONObject((String) t);
					String code = json.getString("code");
					if ("1".equals(code)) {
						String url = json.getString("updatefile");
						String desc = json.getString("description");
						chooseUpdate(url, desc);
					} else {
						Utils.toActivity(ctx, CoreActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that cannot be parsed is handled like a network failure: a toast,
					// then CoreActivity.
					onFailure(e, 0, e.getMessage());
				}
			}

		});
	}

	// 是否进行更新
	private void chooseUpdate(final String url, String desc) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "有新版本,是否更新?");
		map.put("msg", desc);
		Utils.choose(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载
				String path = Environment.getExternalStorageDirectory()
						+ "/update.apk";
				FinalHttp http = new FinalHttp();
				http.download(url, path, new AjaxCallBack<File>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Utils.Toast(ctx, "下载失败,错误代码" + errorNo);
						Utils.toActivity(ctx, CoreActivity.class);
					}

					@Override
					public void onLoading(long count, long current) {
						// Shows bytes received over the total in readable units, for example 512
						// KB of 1.00 MB.
						splish_tv.setText("已下载:"
								+ Formatter.formatFileSize(ctx, current) + "/"
								+ Formatter.formatFileSize(ctx, count));
					}

					@Override
					public void onSuccess(File t) {
						// The installer is never started for a missing file or one that fails the
						// package and signature check.
						if (t == null || !isSignedLikeThisApp(t)) {
							Utils.Toast(ctx, "安装包校验失败!");
							Utils.toActivity(ctx, CoreActivity.class);
							return;
						}
						splish_tv.setText("下载完成!");
						finish();
						Utils.installApk(ctx, t);
					}

				});
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.toActivity(ctx, CoreActivity.class);
			}
		}, map);
	}

	// 校验安装包与当前应用包名及签名一致
	private boolean isSignedLikeThisApp(File apk) {
		// Parses the downloaded archive with its signatures and loads the installed app's
		// signatures. It returns false for an archive that cannot be parsed, one with no
		// signatures, or one with another package name. Arrays.equals compares the signatures
		// element by element in order, so the same certificates listed in a different order also
		// give false. A missing installed package gives false as well.
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initAll.
		unregisterReceiver(receiver);
		receiver = null;
		filter = null;
		super.onDestroy();
	}

}
