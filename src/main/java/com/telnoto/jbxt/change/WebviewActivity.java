/*
 * Hosts a web page that can ask for English speech scoring through a JavaScript bridge. The page
 * calls toVoice with a sentence to start the evaluator, then toAdvice to stop it and wait for the
 * outcome. The evaluator listener passes the final result XML, escaped, to the page's setScore and
 * then stores it in finalText, which ends toAdvice's wait. toAdvice reads total_score from that
 * XML, multiplies it by 20 and sends it to setScore, so the page ends on the score. finalText is
 * shared between the SDK callback and the bridge thread, which is why it is volatile.
 */
package com.telnoto.jbxt.change;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.UIHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends Activity {

	private WebView w_v;
	private SpeechEvaluator mIse;
	/**
	 * An empty value means that no result has arrived yet for the current evaluation.
	 */
	private volatile String finalText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		w_v = (WebView) findViewById(R.id.w_v);
		WebSettings settings = w_v.getSettings();
		settings.setJavaScriptEnabled(true);// 打开js支持
		// 给w_v添加Javascript接口
		w_v.addJavascriptInterface(new JsCallAndroid(), "jsCallAndroid");
		w_v.loadUrl(getIntent().getStringExtra("url"));
		// 关联webviewClient监听器
		w_v.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to UIHelper.openLink along with the starting URL, and
				// returning true stops the WebView from loading the link itself.
				UIHelper.openLink(view, url, getIntent().getStringExtra("url"));
				return true;
			}

		});
		// 初始化科大讯飞语音评测
		// 设置你申请的应用appid
		SpeechUtility.createUtility(WebviewActivity.this, "appid=" + "YOUR_APP_ID");
		// Created after createUtility on the line above; passing null means no init listener.
		mIse = SpeechEvaluator.createEvaluator(WebviewActivity.this, null);

	}

	class JsCallAndroid {

		@JavascriptInterface
		public void toVoice(String text) {
			// Does nothing when the evaluator could not be created.
			if (mIse != null) {
				setParams();
				// 清掉上次的结果，toAdvice只等这次的
				finalText = "";
				mIse.startEvaluating(text, null, mEvaluatorListener);
			}
		}

		@JavascriptInterface
		public void toAdvice() {
			// Only acts while an evaluation is running; otherwise the page gets no score.
			if (mIse != null && mIse.isEvaluating()) {
				// 停止录音
				mIse.stopEvaluating();
				String xml = "";
				// 等待评测结果返回
				while (true) {
					xml = finalText;
					if (!TextUtils.isEmpty(finalText)) {
						break;
					}
				}
				// 点击回复时再进行解析
				String score = "";
				try {
					InputStream inputStream = new ByteArrayInputStream(
							xml.getBytes());
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder documentBuilder = documentBuilderFactory
							.newDocumentBuilder();
					Document document = documentBuilder.parse(inputStream);
					// Missing read_chapter or total_score throws and is caught below. So does the
					// non-XML text stored by onError, so all of these give a score of 0.
					Node node = document.getElementsByTagName("read_chapter").item(0);
					score = node.getAttributes().getNamedItem("total_score").getNodeValue();
				} catch (Exception e) {
					score = "0";
					e.printStackTrace();
				}
				float f = Float.parseFloat(score);
				// Scales the score by 20, for example total_score 3.5 gives "70.0".
				sendInfoToJs("" + f * 20);
			}
		}

	}

	// js调用需要在主线程
	public void androidCallJs(final String msg) {
		// Both senders post to the WebView's thread. This one carries the escaped raw XML, and
		// sendInfoToJs carries the scaled score.
		w_v.post(new Runnable() {
			@Override
			public void run() {
				w_v.loadUrl("javascript:setScore('" + msg + "')");
			}
		});

	}

	public void sendInfoToJs(final String msg) {
		w_v.post(new Runnable() {
			@Override
			public void run() {
				w_v.loadUrl("javascript:setScore('" + msg + "')");
			}
		});
	}

	private void setParams() {
		// 设置评测语言
		mIse.setParameter("language", "en_us");
		// 设置需要评测的类型为句子
		mIse.setParameter("category", "read_sentence");
		// 设置文本编码格式
		mIse.setParameter("text_encoding", "utf-8");
		// 前端点超时，单位：ms
		mIse.setParameter("vad_bos", "5000");
		// 后端点超时，单位：ms
		mIse.setParameter("vad_eos", "1800");
		mIse.setParameter("speech_timeout", "-1");
		mIse.setParameter("result_level", "complete");

		mIse.setParameter("audio_format", "wav");

		// 设置音频保存路径
		mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/ise.wav"); 
	}

	/**
	 * back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the page history first and leaves the activity only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && w_v.canGoBack()) {
			// 后退
			w_v.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mIse != null) {
			mIse.destroy();
		}
		w_v.destroy();
		super.onDestroy();
	}

	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// Intermediate results are ignored, and only the final one is forwarded and stored.
			if (isLast) {
				StringBuilder builder = new StringBuilder();
				builder.append(result.getResultString());
				if (!TextUtils.isEmpty(builder)) {
					// Backslashes are doubled first so that those added for quotes and line breaks
					// stay single; for example it's becomes it\'s inside the single-quoted
					// JavaScript string.
					WebviewActivity.this.androidCallJs(builder.toString().replace("\\", "\\\\")
							.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
					// 结果先交给页面，再放开toAdvice的等待，页面最后显示的才是得分
					finalText = builder.toString();
				}
			}
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// 评测出错也结束toAdvice的等待，得分按0计
			finalText = String.valueOf(error);
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
