/*
 * Looks up a word typed by the user and shows its details on demand. search sends the word with a
 * signature computed over "word=" plus the input. A reply with code "1" stores the image, example,
 * detail and audio values and loads the image into contentIV. The read, liju and xiangjie buttons
 * then play the stored audio or put stored text into xiangjieTV, doing nothing while the matching
 * field is still null. A failed or cancelled search only closes the dialog and keeps earlier
 * values.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class QueryWordActivity extends Activity {

	@ViewInject(R.id.read)
	private ImageButton readBtn;

	@ViewInject(R.id.liju)
	private ImageButton lijuBtn;

	@ViewInject(R.id.xiangjie)
	private ImageButton xiangjieBtn;

	@ViewInject(R.id.search)
	private ImageButton searchBtn;

	@ViewInject(R.id.qryw)
	private EditText wordInputET;

	@ViewInject(R.id.content)
	private ImageView contentIV;

	@ViewInject(R.id.xiangjie_content)
	private TextView xiangjieTV;

	private ProgressDialog progressDialog;

	private final String API_URL = "http://api.eduapp.example/djt/cdc/?do=getwordW";

	/**
	 * Set only by a successful search, from keys jj, lj, xj and dy in that order.
	 */
	private String imageUrl;
	private String examplesText;
	private String detailText;
	private String audioUrl;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.activity_qryword, null);
		setContentView(rootView);
		ViewUtils.inject(this, rootView);
	}

	@OnClick({ R.id.read, R.id.liju, R.id.xiangjie, R.id.search })
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.read:
			read();
			break;

		case R.id.liju:
			liju();
			break;

		case R.id.xiangjie:
			xiangjie();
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
		String ts = "word=" + word;
		// getBytes uses the platform default charset for the signed text.
		String sign = MD5.getMessageDigest(ts.getBytes());
		rp.addQueryStringParameter("sign", sign);
		rp.addQueryStringParameter("word", word);

		// handler is final so the dialog's cancel listener can abort this request.
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL,
				rp, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String result = resp.result;
						try {
							// 解析前转义换行符
							result = result.replaceAll("\n", "\\\\n");
							JSONObject jo = new JSONObject(result);
							// A missing key makes getString throw part-way, so fields read before
							// it are already updated while later ones and the image stay as they
							// were.
							if ("1".equals(jo.getString("code"))) {
								imageUrl = jo.getString("jj");
								examplesText = jo.getString("lj");
								detailText = jo.getString("xj");
								audioUrl = jo.getString("dy");

								// The image is requested at contentIV's current measured size.
								int width = contentIV.getMeasuredWidth();
								int height = contentIV.getMeasuredHeight();
								XUtilsImageLoader loader = new XUtilsImageLoader(
										QueryWordActivity.this, width, height);

								loader.display(contentIV, imageUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both successful parsing and a parse failure.
						progressDialog.dismiss();
					}

				});
		progressDialog = ProgressDialog.show(this, null, "查询中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handler.cancel();
						dialog.dismiss();
					}
				});
	}

	private boolean isValid() {
		String str = wordInputET.getText().toString();
		if ("".equals(str))
			return false;
		return true;
	}

	/**
	 * Nothing plays before a successful search; exceptions from AudioPlayer are printed and
	 * ignored.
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
	 * liju and xiangjie write into the same xiangjieTV, so only the last chosen section is shown.
	 */
	private void liju() {
		if (examplesText != null) {
			xiangjieTV.setText(examplesText);
		}
	}

	private void xiangjie() {
		if (detailText != null) {
			xiangjieTV.setText(detailText);
		}
	}
}
