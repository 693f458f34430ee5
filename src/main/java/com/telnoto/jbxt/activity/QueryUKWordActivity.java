/*
 * Looks up an entry typed by the user and shows its parts on demand. search sends the input with a
 * signature; a reply with code "1" fills the string fields and loads the image at imageUrl into
 * contentIV. The other buttons handled by onClick then read those fields: text fields go to
 * xiangjieTV through display, bishun loads strokeOrderUrl into bishunImg, and read plays audioUrl.
 * Until a search succeeds the fields are null, so these buttons do nothing, and a failed search
 * leaves earlier values in place.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.AudioPlayer;
import com.telnoto.jbxt.util.MD5;
import com.telnoto.jbxt.util.XUtilsImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUKWordActivity extends Activity {

	@ViewInject(R.id.read)
	private ImageButton readBtn;

	@ViewInject(R.id.ziyi)
	private ImageButton ziyiBtn;

	@ViewInject(R.id.zuci)
	private ImageButton zuciBtn;

	@ViewInject(R.id.jilei)
	private ImageButton jileiBtn;

	@ViewInject(R.id.zaoju)
	private ImageButton zaojuBtn;

	@ViewInject(R.id.yunyong)
	private ImageButton yunyongBtn;

	@ViewInject(R.id.bianzi)
	private ImageButton bianziBtn;

	@ViewInject(R.id.search)
	private ImageButton searchBtn;

	@ViewInject(R.id.qryw)
	private EditText wordInputET;

	@ViewInject(R.id.content)
	private ImageView contentIV;

	@ViewInject(R.id.bishun_)
	private ImageView bishunImg;

	@ViewInject(R.id.xiangjie_content)
	private TextView xiangjieTV;

	private ProgressDialog progressDialog;

	private final String API_URL = "http://api.eduapp.example/djt/csz/?do=getwordsW";

	/**
	 * Each field is filled from one JSON key of the last successful reply (jj, bh, zy, zc, jl, zj,
	 * yy, bz, dy in field order) and stays null before then.
	 */
	private String imageUrl;
	private String strokeOrderUrl;
	private String meaningText;
	private String phraseText;
	private String categoryText;
	private String sentenceText;
	private String usageText;
	private String bianziText;
	private String audioUrl;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.activity_qryukword, null);
		setContentView(rootView);
		ViewUtils.inject(this, rootView);
	}

	@OnClick({ R.id.read, R.id.bishun, R.id.ziyi, R.id.zuci, R.id.jilei,
			R.id.zaoju, R.id.yunyong, R.id.bianzi, R.id.search })
	public void onClick(View v) {
		int id = v.getId();
		// Every click hides the stroke image first, so it stays visible only after the bishun
		// button until another button is pressed.
		bishunImg.setVisibility(View.GONE);
		switch (id) {
		case R.id.read:
			read();
			break;

		case R.id.bishun:
			xiangjieTV.setText("");
			bishunImg.setVisibility(View.VISIBLE);
			// The loader is sized from the view's current measured dimensions.
			int width = bishunImg.getMeasuredWidth();
			int height = bishunImg.getMeasuredHeight();
			XUtilsImageLoader loader = new XUtilsImageLoader(this, width,
					height);
			loader.display(bishunImg, strokeOrderUrl);
			break;

		case R.id.ziyi:
			display(meaningText);
			break;

		case R.id.zuci:
			display(phraseText);
			break;

		case R.id.jilei:
			display(categoryText);
			break;

		case R.id.zaoju:
			display(sentenceText);
			break;

		case R.id.yunyong:
			display(usageText);
			break;

		case R.id.bianzi:
			display(bianziText);
			break;

		case R.id.search:
			// Empty input is ignored without any message.
			if (isValid())
				search();
			break;

		default:
			break;
		}
	}

	private void search() {
		HttpUtils http = new HttpUtils(10000);
		RequestParams rp = new RequestParams();
		String word = wordInputET.getText().toString();
		// The signed text is "word=" followed by the input, turned into bytes with the platform
		// default charset.
		String ts = "word=" + word;
		String sign = MD5.getMessageDigest(ts.getBytes());
		rp.addQueryStringParameter("sign", sign);
		rp.addQueryStringParameter("words", word);

		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL,
				rp, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// Concatenating with "" turns a null msg into the text "null".
						Log.e("QueryUKWordActivity", "" + msg);
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String result = resp.result;
						try {
							// 解析前转义换行符
							result = result.replaceAll("\n", "\\\\n");
							JSONObject jo = new JSONObject(result);
							// Keys are read with getString, so a missing key throws part-way:
							// fields read before it are already updated, later ones keep their old
							// values, and no image loads.
							if ("1".equals(jo.getString("code"))) {
								imageUrl = jo.getString("jj");
								strokeOrderUrl = jo.getString("bh");
								meaningText = jo.getString("zy");
								phraseText = jo.getString("zc");
								categoryText = jo.getString("jl");
								sentenceText = jo.getString("zj");
								usageText = jo.getString("yy");
								bianziText = jo.getString("bz");
								audioUrl = jo.getString("dy");

								int width = contentIV.getMeasuredWidth();
								int height = contentIV.getMeasuredHeight();
								XUtilsImageLoader loader = new XUtilsImageLoader(
										QueryUKWordActivity.this, width, height);

								loader.display(contentIV, imageUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after parsing whether the code was "1", another code, or parsing
						// threw.
						progressDialog.dismiss();
					}

				});
		progressDialog = ProgressDialog.show(this, null, "查询中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog aborts the request through the handler captured
						// above.
						handler.cancel();
						dialog.dismiss();
					}
				});
	}

	/**
	 * Only the empty string fails; whitespace-only input is still sent.
	 */
	private boolean isValid() {
		String str = wordInputET.getText().toString();
		if ("".equals(str))
			return false;
		return true;
	}

	/**
	 * Any exception while creating or playing the AudioPlayer is printed and swallowed.
	 */
	private void read() {
		if (audioUrl != null) {
			try {
				AudioPlayer ap = new AudioPlayer(audioUrl, this);
				ap.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null value, as before any successful search, leaves the current text untouched.
	 */
	private void display(String info) {
		if (info != null) {
			xiangjieTV.setText(info);
		}
	}
}
