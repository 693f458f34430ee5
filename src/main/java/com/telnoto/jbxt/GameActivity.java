/*
 * Shows a web page in a WebView and lets that page's JavaScript play two short sounds. The page
 * URL comes from the launching intent's "url" extra. onCreate enables JavaScript, registers the
 * sound interface, loads the page and installs a client that routes link clicks through
 * UIHelper.openLink and shows the progress bar only while a page loads. The SoundPool and its two
 * sound ids are fields shared by onCreate, the interface methods and onDestroy, which releases
 * them.
 */
package com.telnoto.jbxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.telnoto.jbxt.util.UIHelper;

public class GameActivity extends Activity {

	private WebView wv;
	private ProgressBar pb;
	SoundPool soundPool;
	int sount_r;
	int sount_w;
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "InflateParams" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate( R.layout.activity_game, null );  
        setContentView(view);
        
        // 注入视图
        ViewUtils.inject(this, view);
        
        wv = (WebView)findViewById(R.id.webView);
        WebSettings wset =wv.getSettings(); 
        wset.setJavaScriptEnabled(true); 
        pb= (ProgressBar)findViewById(R.id.progressBar);
        // Page script reaches the inner object's methods as game.AnswerCorrect() and
        // game.AnswerWrong(); the WebView calls such methods on its own background thread, not the
        // UI thread.
        wv.addJavascriptInterface(new DemoJavaScriptInterface(), "game");
        String url=getIntent().getStringExtra("url");
        wv.loadUrl(url);
        // Links on the game's own site stay inside this WebView; others go to the browser, away from
        // the "game" interface.
        wv.setWebViewClient(new WebViewClient() {
            // 同站链接在当前 WebView 内打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The launch URL is passed along so openLink can compare each clicked link with
                // it; returning true means the WebView never loads the link itself, so any
                // navigation happens only through openLink.
                UIHelper.openLink(view, url, getIntent().getStringExtra("url"));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(View.VISIBLE); // 显示进度条
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb.setVisibility(View.GONE); // 隐藏进度条
            }

        });
        // At most 3 sounds play at once, on the music stream; load returns an id at once while
        // decoding continues in the background.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
       sount_r= soundPool.load(this,R.raw.r, 1);
       sount_w = soundPool.load(this,R.raw.w, 1);
        
    }
    @Override
    public void onDestroy() { 
        super.onDestroy(); 
        // Releases the WebView's and the sounds' resources once the activity goes away.
        wv.destroy();
        soundPool.release();
    }

    // 供网页 JS 调用的接口
    public final class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        /**
         * 答对了，播放r
         */
        @JavascriptInterface
        public void AnswerCorrect() {
            // Arguments are left and right volume 1, priority 0, loop 0 (play once) and rate 1
            // (normal speed).
            soundPool.play(sount_r, 1, 1, 0, 0, 1);
        }
        /**
         * 答错了，播放w
         */
        @JavascriptInterface
        public void AnswerWrong() {
            soundPool.play(sount_w, 1, 1, 0, 0, 1);
        }
       
    }
}
