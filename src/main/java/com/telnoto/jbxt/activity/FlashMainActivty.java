/*
 * Plays a Flash file in a WebView. onCreate turns on plugins and JavaScript and takes the file URL
 * from the "flashuri" extra, falling back to a fixed address when it is absent. It shows a
 * blocking progress dialog that the WebChromeClient closes half a second after loading reaches
 * 100. When the player package is not installed, it loads a store web page instead and exposes
 * AndroidBridge to page script as "android". Pressing back, leaving the app and onDestroy each
 * destroy the WebView and finish the activity.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Toast;

import com.telnoto.jbxt.R;

import java.util.List;

/**
 * 播放flash
 */
public class FlashMainActivty extends Activity {
	private WebView mWebView;
	/**
	 * Created on the main thread with the activity, so AndroidBridge can post work from the
	 * JavaScript interface thread back to the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private String mFlashFilePath;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashmain);
		mWebView = (WebView) findViewById(R.id.webvflash);
		setTitle("flash播放器");
		setTitleColor(Color.RED);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		mFlashFilePath= getIntent().getStringExtra("flashuri");
		if(mFlashFilePath==null)
		{mFlashFilePath = "http://site.example/app/data/flash/aa43100030.swf";}
		try {
			// Blocks the main thread for half a second before the toast and dialog appear; an
			// interrupt is only logged.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Toast.makeText(getApplicationContext(), "建议在WIFI下观看", Toast.LENGTH_SHORT).show();
		// Both branches below call loadUrl, so progress reaches 100 and this dialog closes whether
		// the file or the store page is loaded.
		mProgressDialog = ProgressDialog.show(FlashMainActivty.this, "请稍等...",
				"正在加载中...", true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					// Waits 500 ms after a full load before dismissing, rather than dismissing at
					// the moment of the callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
						}
					}, 500);
				}
			}
		});
		if (checkinstallornotadobeflashapk()) {
			mWebView.loadUrl(mFlashFilePath);
		} else {
			installadobeapk();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also dismissed here, so the dialog does not outlive the activity window if loading never
		// finished.
		mProgressDialog.dismiss();
		mWebView.destroy();
		finish();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		mWebView.destroy();
		finish();
		System.gc();
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		mWebView.destroy();
		finish();
		System.gc();
		super.onUserLeaveHint();
	}

	/**
	 * 检测手机中是否安装了Adobe Flash
	 * 
	 * @return true安装，false未安装
	 */
	private boolean checkinstallornotadobeflashapk() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> pinfo = pm
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo pi : pinfo) {
			if ("com.adobe.flashplayer".equals(pi.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 未安装时打开应用商店页面
	 */
	@SuppressLint("JavascriptInterface")
	private void installadobeapk() {
		// Registered before loadUrl so the page can already call android.goMarket() once it loads.
		mWebView.addJavascriptInterface(new AndroidBridge(), "android");
		// 打开类似应用商店页面
		mWebView.loadUrl("http://app.mi.com/detail/188");
	}

	private class AndroidBridge {
		@JavascriptInterface
		public void goMarket() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri
							.parse("market://details?id=com.adobe.flashplayer"));
					startActivity(mIntent);
				}
			});
		}
	}
}
