/*
 * Shows the page named by the "url" intent extra in a WebView that is created in code and placed
 * beneath a progress bar, logo and mask. onCreate inflates the layout, injects the annotated views
 * and wires the back button, then initView builds the WebView and its client. Link taps are handed
 * to UIHelper.openLink instead of loading in place, and the first finished page hides and removes
 * the overlays. Page scripts can call GoToGameActivity through the "WebWindow" object to open
 * GameActivity, and onDestroy stops and destroys the WebView.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telnoto.jbxt.GameActivity;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.UIHelper;

public class WebActivity extends Activity {

	@ViewInject(R.id.rlContent)
	private RelativeLayout rlContent;
	@ViewInject(R.id.btnTitleBack)
	private ImageButton btnback;
	@ViewInject(R.id.imgLogo)
	private ImageView imgLogo;
	@ViewInject(R.id.pbLoading)
	private ProgressBar pb;
	@ViewInject(R.id.maskcontent)
	private View maskcontent;

	private WebView web;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root view is kept so ViewUtils.inject can fill the annotated fields from it; that
		// must happen before btnback is used, or the field is still null.
		View rootView = inflater.inflate(R.layout.activity_web, null);
		setContentView(rootView);

		ViewUtils.inject(this, rootView);// 注解框架注入View对象

		btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	private void initView() {
		Intent i = getIntent();
		String url = i.getStringExtra("url");
		web = new WebView(getApplicationContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		web.setBackgroundColor(getResources().getColor(R.color.white));
		// Index 0 puts the WebView under the progress bar, logo and mask, so they cover it until
		// onPageFinished removes them.
		rlContent.addView(web, 0, lp);

		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setMediaPlaybackRequiresUserGesture(true);

		// Page scripts see this object as WebWindow; only methods marked @JavascriptInterface are
		// callable from them.
		web.addJavascriptInterface(new WebActivityJavaScriptInterface(),
				"WebWindow");
		web.loadUrl(url);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Passes the original start URL along with the new one; returning true means the
				// WebView itself never loads the clicked URL.
				UIHelper.openLink(view, url, getIntent().getStringExtra("url"));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
				imgLogo.setVisibility(View.GONE);
				maskcontent.setVisibility(View.GONE);
				// Removing the views as well as hiding them means later onPageFinished calls find
				// nothing left to remove.
				rlContent.removeView(pb);
				rlContent.removeView(imgLogo);
				rlContent.removeView(maskcontent);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				UIHelper.showToastShort(getApplicationContext(), "网络连接失败 ,请连接网络。");
			}

		});

	}

	/* 销毁Webview */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (web != null) {
			// Loading is stopped before destroy so no pending request outlives the view, and the
			// field is cleared to drop the reference.
			web.stopLoading();
			web.destroy();
			web = null;
		}
	}

	/* 供JavaScript调用的Java接口 */
	final class WebActivityJavaScriptInterface {
		@JavascriptInterface
		public void GoToGameActivity(String url) {
			// WebView invokes this on its own JavaScript thread, not the UI thread; it only builds
			// and starts an intent carrying the URL.
			Intent intent = new Intent(WebActivity.this, GameActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

}
