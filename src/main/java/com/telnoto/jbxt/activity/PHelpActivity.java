/*
 * Shows the top-level help categories: it inflates the layout, injects the list view, then fetches
 * the category list with one HTTP GET while a cancelable progress dialog covers the screen. The
 * success callback parses the JSON reply into two parallel arrays, with names for display and ids
 * for navigation, and tells the adapter to redraw. The adapter reads only the names, while the
 * item click listener reads the id at the same position and passes it to PSubHelpActivity as the
 * typeid extra, so both arrays are always replaced together with equal lengths.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助信息界面
 */
@SuppressLint("InflateParams") public class PHelpActivity extends Activity {
	
	@ViewInject(R.id.p_help_list) private ListView helpList;
	private final String API_URL = "http://api.telnoto.com.cn/djt/jzb/?do=getlistTM";
	private ProgressDialog p;
	private PListAdapter adapter;
	/**
	 * Both start empty rather than null, so the adapter reports zero rows before the reply
	 * arrives; a successful reply swaps both for new arrays of the same length.
	 */
	private String[] articles = new String[0], typeids = new String[0];
	private LayoutInflater inflater;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_p_help, null);
		setContentView(view);
		// Must run after setContentView and before initView, because initView uses helpList, which
		// is only bound here.
		ViewUtils.inject(this, view);
		initView();
	}

	/**
	 * 初始化界面，通过HTTP方式请求数据
	 */
	private void initView() {
		adapter = new PListAdapter();
		helpList.setAdapter(adapter);
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes typeids directly; this holds because there is one row per entry
				// of articles, and both arrays are filled in the same loop.
				intent.putExtra("typeid", typeids[position]);
				intent.setClass(PHelpActivity.this, PSubHelpActivity.class);
				startActivity(intent);
			}
		});
		
		// Sets a connection timeout of 10000 ms for this request.
		HttpUtils http = new HttpUtils(10000);
		RequestParams rp = new RequestParams();
		// The sign query parameter is the MD5 digest of the same do= pair that API_URL carries.
		String sign = MD5.getMessageDigest("do=getlistTM".getBytes());
		rp.addQueryStringParameter("sign", sign);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL, rp, new RequestCallBack<String>() {
			@Override public void onFailure(HttpException exception, String msg) {
				Log.e("PHelpActivity", "" + msg);
				// On failure the message is logged and the dialog closed, so the list keeps
				// whatever it showed before (empty on first load).
				p.dismiss();
			}
			@Override public void onSuccess(ResponseInfo<String> resp) {
				String result = resp.result;
				try {
					// Replaces each raw newline character with the two characters backslash and n,
					// so line breaks inside JSON string values become escapes that JSONObject can
					// parse instead of rejecting.
					result = result.replaceAll("\n", "\\\\n"); //去除回车（\n）影响
					JSONObject jo = new JSONObject(result);
					//数据请求成功，解析返回的JSON数据
					if("1".equals(jo.getString("code"))) {
						JSONArray ja = jo.getJSONArray("list");
						int count = ja.length();
						articles = new String[count];
						typeids = new String[count];
						for(int i = 0; i < count; i++) {
							JSONObject item = ja.getJSONObject(i);
							articles[i] = item.getString("name");
							typeids[i] = item.getString("id");
						}
						// Needed because getCount reads articles.length, which changed when the
						// arrays were replaced.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the dialog closes both on success and after a
				// JSONException.
				p.dismiss();
			}
		});
		
		// The dialog is created after send has started the request, and the callbacks above
		// dismiss it through p. Cancelling it with back aborts the HTTP request through its
		// handler.
		p = ProgressDialog.show(this, null, "查询中...", true, true, new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				handler.cancel();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 帮助列表的ListView适配器
	 *
	 */
	private class PListAdapter extends BaseAdapter {

		@Override public int getCount() {
			return articles.length;
		}
		@Override public Object getItem(int position) {
			return articles[position];
		}
		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// The TextView is looked up once when a row is first inflated and kept as the view's
			// tag, so recycled rows skip findViewById.
			if(null == convertView) {
				convertView = inflater.inflate(R.layout.p_help_item, null);
				TextView titleTV = (TextView) convertView.findViewById(R.id.p_help_title);
				convertView.setTag(titleTV);
			}
			TextView titleTV = (TextView) convertView.getTag();
			titleTV.setText(articles[position]);
			// Text size, a 110 px height and vertical centring are applied on every bind, not only
			// at inflation.
			titleTV.setTextSize(18.5f);
			titleTV.setHeight(110);
			titleTV.setGravity(Gravity.CENTER_VERTICAL);
			return convertView;
		}
		
	}

}
