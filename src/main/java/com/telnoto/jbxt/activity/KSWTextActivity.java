/*
 * Runs one quiz level. initView reads the gid, did and gkid extras, and query fetches the question
 * list with a signed GET. When the server returns code "1", the list fills ks, the first question
 * appears and a one-second tick counts elapsed seconds. Each correct answer submitted with next
 * moves idx on; after the tenth, progress is written to the "ksw" preferences and the activity
 * finishes. setTG switches between text questions and type "2" image questions and records
 * curType, which tells next how to read the answer.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.model.Ksw;
import com.telnoto.jbxt.util.MD5;
import com.telnoto.jbxt.util.UIHelper;
import com.telnoto.jbxt.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奇思妙想答题活动
 */
public class KSWTextActivity extends Activity {
	private final String API_URL = "http://api.site.example/djt/ksw/?do=getlist";

	@ViewInject(R.id.tg)
	private TextView tgTV;
	@ViewInject(R.id.idx)
	private TextView idxTV;
	@ViewInject(R.id.da)
	private EditText daET;
	@ViewInject(R.id.elipse)
	private TextView elipseTV;
	@ViewInject(R.id.da_tip)
	private TextView daTip;
	@ViewInject(R.id.da_rg)
	private RadioGroup daRG;

	@ViewInject(R.id.tg_img)
	private ImageView tgIV;

	private LayoutInflater inflater;

	@ViewInject(R.id.next)
	private Button nextBtn;

	/**
	 * Filled once by query; next reads entries by idx from 0 up to 9.
	 */
	private List<Ksw> ks;

	private ProgressDialog p;

	/**
	 * Seconds shown for the current question; reset to 0 each time the next question appears.
	 */
	private int elipse = 0;

	private int idx = 0;

	private final int TICK = 0;

	private String curType;

	/**
	 * Set only when the server answers code "1"; until then next ignores clicks.
	 */
	private boolean loaded = false;

	private String gid;
	private String gkid;
	private String did;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_ksw_text, null);
		setContentView(v);
		ViewUtils.inject(this, v);
		initView();
	}

	/**
	 * 初始化加载题目
	 */
	private void initView() {
		ks = new ArrayList<Ksw>();

		Intent intent = this.getIntent();

		gid = intent.getStringExtra("gid");
		did = intent.getStringExtra("did");
		gkid = intent.getStringExtra("gkid");

		daRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		query();
	}

	/** 查询关卡 */
	private void query() {
		// The constructor argument is the connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(10000);

		RequestParams rp = new RequestParams();

		// 参数签名
		String ps = String.format("gid=%s&did=%sgkid=%s",
				gid,
				did,
				gkid);

		rp.addQueryStringParameter("gid",
				gid);
		rp.addQueryStringParameter("did",
				did);
		rp.addQueryStringParameter("gkid",
				gkid);
		rp.addQueryStringParameter("sign",
				MD5.getMessageDigest(ps.getBytes()));

		final HttpHandler<String> handler = http.send(HttpMethod.GET, API_URL,
				rp, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// On failure only the dialog closes; loaded stays false, so the screen
						// stays inactive.
						p.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String result = resp.result;

						try {
							// Turns raw line breaks into the two characters backslash-n, so line
							// breaks inside JSON strings still parse.
							result = result.replaceAll("\n", "\\\\n");

							JSONObject jo = new JSONObject(result);

							String code = jo.getString("code");

							if ("1".equals(code)) {

								loaded = true;

								JSONArray list = jo.getJSONArray("list");

								JSONObject aJSON;
								for (int i = 0; i < list.length(); i++) {
									aJSON = list.getJSONObject(i);

									Ksw k = Ksw.from(aJSON);

									ks.add(k);
								}

								final Ksw k = ks.get(0);

								setTG(k.getTG(),k.getType());

								idxTV.setText(String.valueOf(idx + 1));

								UIHelper.showToastShort(KSWTextActivity.this, "开始答题");

								// The first tick fires one second after the first question
								// appears.
								magHandler.sendMessageDelayed(
										magHandler.obtainMessage(TICK), 1000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Closes the dialog on both the parse-error path and the success path.
						p.dismiss();
					}
				});

		// Created right after send, and the callbacks use p, which relies on the response arriving
		// after this assignment. Cancelling the dialog aborts the request through handler.
		p = ProgressDialog.show(this, null, "查询中...", true, true,
				new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handler.cancel();
						dialog.dismiss();
					}
				});
	}

	@OnClick(R.id.next)
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			if (loaded) {
				Ksw k = ks.get(idx);

				// 答案
				String da = "NA";

				// Type "1" reads the text field; any other type reads the radio group, where no
				// selection leaves "NA".
				if ("1".equals(curType)) {
					da = daET.getText().toString();
				} else {
					switch (daRG.getCheckedRadioButtonId()) {
					case R.id.rb_a:
						da = "A";
						break;
					case R.id.rb_b:
						da = "B";
						break;
					default:
						break;
					}
				}				
				
				// Case-insensitive, so "a" matches an answer of "A".
				if (k.getDA().equalsIgnoreCase(da)) {
					idx++;

					// 下一题
					if (idx < 10) {
						elipse = 0;

						Ksw next = ks.get(idx);

						idxTV.setText(String.valueOf(idx + 1));

						setTG(next.getTG(),next.getType());

						daET.setText("");
						daRG.clearCheck();
					} else {
						SharedPreferences sp = getSharedPreferences("ksw", Context.MODE_PRIVATE);
						SharedPreferences.Editor e = sp.edit();

						// Finishing level 10 stores did as the finished-segment count for the
						// grade, which KSWGradeActivity turns into the next segment, did + 1.
						if(gkid.equals("10"))
							e.putInt(gid, Integer.valueOf(did));
						
						// Keeps the highest finished level under "gid-did", e.g. "2-1" gets 4, so a
						// replayed earlier level locks nothing. The grade screen unlocks the level
						// after this value.
						String key = String.format("%s-%s", gid,did);
						e.putInt(key, Math.max(sp.getInt(key, 0), Integer.valueOf(gkid)));

						e.commit();

						// Prints the stored value to standard output.
						System.out.println(sp.getInt(String.format("%s-%s", gid,did), -1));
						
						// Stops the pending tick before finishing, so the handler does not touch
						// views after the activity is gone.
						magHandler.removeMessages(TICK);

						finish();
					}
				} else {
					UIHelper.showToastShort(this, "答案错误");
				}
			}
		}
	}

	/*
	 * 设置题干
	 */
	private void setTG(String tg,String type){
		curType = type;
		
		if("2".equals(type)){
			tgTV.setVisibility(View.GONE);
			daTip.setVisibility(View.GONE);
			daET.setVisibility(View.GONE);
			
			tgIV.setVisibility(View.VISIBLE);
			daRG.setVisibility(View.VISIBLE);
						
			// Passes the view's measured size at the time of the call to the loader.
			XUtilsImageLoader xUtilsImageLoader = new XUtilsImageLoader(
					KSWTextActivity.this, tgIV.getMeasuredWidth(),
					tgIV.getMeasuredHeight());
			xUtilsImageLoader.display(tgIV, tg);
		}else{
			tgTV.setVisibility(View.VISIBLE);
			daTip.setVisibility(View.VISIBLE);
			daET.setVisibility(View.VISIBLE);
			
			tgIV.setVisibility(View.GONE);
			daRG.setVisibility(View.GONE);
			
			tgTV.setText(tg);
		}
	}
	
	/**
	 * 秒表
	 */
	@SuppressLint("HandlerLeak")
	private Handler magHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TICK:
				elipse++;

				// At 60 the toast shows and no further tick is posted, so the counter stops there;
				// next does not check the timer.
				if (elipse == 60) {
					UIHelper.showToastShort(KSWTextActivity.this, "时间到，答题结束");

				} else {
					// Pads single digits with a leading zero, e.g. 7 shows as "07".
					if (elipse < 10) {
						elipseTV.setText("0" + String.valueOf(elipse));
					} else {
						elipseTV.setText(String.valueOf(elipse));
					}

					magHandler.sendMessageDelayed(
							magHandler.obtainMessage(TICK), 1000);
				}

				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// Removes the pending tick; onResume posts none, so the count stays stopped after the
		// screen returns.
		magHandler.removeMessages(TICK);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
