/*
 * Shows a paged list of poem titles fetched from a remote JSON endpoint and opens a tapped entry's
 * url in WebActivity. initView wires the list, footer and listeners, then calls query for the
 * first page. Later pages are requested by the scroll listener when scrolling stops at the footer.
 * query sends page, pagesize and sign, appends parsed PoemEntity items to the poems list that
 * backs the adapter, and updates hasMore and the footer text. The page counter, isLoading flag and
 * progressDialog are shared between query's callbacks and the scroll listener.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.telnoto.jbxt.model.PoemEntity;
import com.telnoto.jbxt.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PoemActivity extends Activity {

	@ViewInject(R.id.poem_list)
	private ListView poemList;
	/**
	 * footerTV and footerPB come from the footer layout, so they are filled by the second inject
	 * in initView, not the one in onCreate.
	 */
	@ViewInject(R.id.footer_tv)
	private TextView footerTV;
	@ViewInject(R.id.footer_pb)
	private ProgressBar footerPB;

	private PoemListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Backing list for the adapter; query only appends to it, and its size is compared with
	 * recordcount to decide whether more pages remain.
	 */
	private List<PoemEntity> poems;

	private ProgressDialog progressDialog;

	/**
	 * Holds the next page to request. query() sends it and then increments it, and a failed,
	 * unreadable or cancelled request decrements it again so the same page is retried.
	 */
	private int page = 1;
	private int pagesize = 20;
	private final String API_URL = "http://api.eduapp.example/djt/sgs/?do=getlist";
	private String sign;

	/**
	 * Cleared once the loaded count equals the server's recordcount; after that the scroll
	 * listener never calls query again.
	 */
	private boolean hasMore = true;
	/**
	 * True from onStart until the request fails, succeeds or is cancelled; it keeps the scroll
	 * listener from sending overlapping requests.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.activity_poem, null);
		setContentView(rootView);
		// Injection must happen before initView, which uses poemList straight away.
		ViewUtils.inject(this, rootView);
		initView();
	}

	private void initView() {
		poems = new ArrayList<PoemEntity>();
		View footer = inflater.inflate(R.layout.footer, null);
		// A second inject against the footer view fills the footer fields.
		ViewUtils.inject(this, footer);
		poemList.addFooterView(footer);
		adapter = new PoemListAdapter();
		poemList.setAdapter(adapter);
		poemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row has position poems.size(), which equals getCount(), so this check
				// skips it; with no header views, every other position indexes poems directly.
				if (position < adapter.getCount()) {
					PoemEntity entity = poems.get(position);
					String url = entity.getUrl();
					// Entries with an empty url do not respond to taps.
					if (url.length() > 0) {
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(PoemActivity.this, WebActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		poemList.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isLast = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops with the bottom row shown and no
				// request is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLast && !isLoading) {
					if (hasMore)
						query();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this holds while the footer itself is
				// visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isLast = true;
				} else {
					isLast = false;
				}
			}
		});
		
		// The signature covers only the fixed text do=getlist, so it is computed once here and
		// reused for every page.
		sign = MD5.getMessageDigest(("do=getlist").getBytes());
		// 显示列表底
		footer(true, null);
		query();
	}

	private void query() {
		HttpUtils http = new HttpUtils(10000);
		RequestParams rp = new RequestParams();
		// Post-increment sends the current page and advances the counter; the first call sends
		// page=1 and leaves page at 2.
		rp.addQueryStringParameter("page", String.valueOf(page++));
		rp.addQueryStringParameter("pagesize", String.valueOf(pagesize));
		rp.addQueryStringParameter("sign", sign);

		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL,
				rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						isLoading = true;
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						isLoading = false;
						page--;
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						isLoading = false;
						String result = resp.result;
						try {
							// 解析前转义换行符
							result = result.replaceAll("\n", "\\\\n");
							JSONObject jo = new JSONObject(result);
							// A reply whose code is not "1" adds no rows and leaves the footer as
							// it was.
							if ("1".equals(jo.getString("code"))) {
								JSONArray ja = jo.getJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject poem = ja.getJSONObject(i);
									PoemEntity entity = PoemEntity.from(poem);
									poems.add(entity);
								}
								adapter.notifyDataSetChanged();
								int total = jo.getInt("recordcount");
								// Example with recordcount 45 and pagesize 20: after pages 1 and 2
								// the list holds 40, so more remain; page 3 brings it to 45 and
								// loading stops. A count that never matches exactly leaves hasMore
								// true.
								if (total == poems.size()) {
									// 加载完毕
									hasMore = false;
									footer(false, "已加载全部");
								} else {
									footer(false, "点击加载更多");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							page--;
						}
						progressDialog.dismiss();
					}

				});
		// The dialog is cancelable; its listener aborts the request through the handler captured
		// above and rolls back isLoading and page the same way onFailure does.
		progressDialog = ProgressDialog.show(this, null, "查询中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handler.cancel();
						isLoading = false;
						page--;
						dialog.dismiss();
					}
				});
	}

	/**
	 * go true shows only the progress bar and ignores msg; go false shows only the text, set to
	 * msg.
	 */
	private void footer(boolean go, String msg) {
		if (go) {
			footerTV.setVisibility(View.GONE);
			footerPB.setVisibility(View.VISIBLE);
		} else {
			footerTV.setVisibility(View.VISIBLE);
			footerPB.setVisibility(View.GONE);
			footerTV.setText(msg);
		}
	}

	/**
	 * Adapter over the poems list; getItem and getItemId both return the position rather than the
	 * entity.
	 */
	private class PoemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return poems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.poem_list_item, null);
				TextView title = (TextView) convertView
						.findViewById(R.id.poem_title);
				// The title TextView is kept as the tag so recycled rows skip findViewById.
				convertView.setTag(title);
			}

			TextView title = (TextView) convertView.getTag();
			PoemEntity entity = poems.get(position);
			title.setText(entity.getTitle());
			return convertView;
		}
	}
}
