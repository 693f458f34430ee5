/*
 * Lists the articles of one subcategory, named by the typeid and subtypeid extras, and loads them
 * page by page. initView adds a footer showing paging status, wires item clicks to WebActivity and
 * a scroll listener, then calls query for the first page. Each query sends the current page number
 * and post-increments it, so a failed, unparsable or cancelled request decrements it back. The
 * isLoading and hasMore flags, written by the callbacks, stop the scroll listener from starting a
 * request while one is running or after the last record has arrived. Each page is appended to the
 * articles list that the adapter reads.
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
import com.telnoto.jbxt.model.ArticleEntity;
import com.telnoto.jbxt.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大类帮助列表界面
 */
@SuppressLint("InflateParams") public class PSubHelpListActivity extends Activity {
	
	@ViewInject(R.id.p_list) private ListView aList;
	private final String API_URL = "http://api.telnoto.com.cn/djt/jzb/?do=getlistAS";
	private String sign;
	private PListAdapter adapter;
	private ProgressDialog p;
	private LayoutInflater inflater;
	/**
	 * Allocated by the PListAdapter constructor and only appended to, so rows accumulate across
	 * pages.
	 */
	private List<ArticleEntity> articles;
	private String typeid, subtypeid;
	/**
	 * page is the number the next query will send; pagesize is the record count requested per
	 * page.
	 */
	private int page = 1, pagesize = 20;
	/**
	 * These two live in the footer layout and are bound by the second ViewUtils.inject call in
	 * initView, not by the one in onCreate.
	 */
	@ViewInject(R.id.footer_tv) private TextView footerTV;
	@ViewInject(R.id.footer_pb) private ProgressBar footerPB;
	/**
	 * hasMore becomes false once the loaded count equals the server's record count; isLoading is
	 * true from a request's onStart until its success, failure or cancel.
	 */
	private boolean hasMore = true, isLoading = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_p_sub_help_list, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		initView();
	}
	
	/**
	 * 初始化列表界面
	 */
	private void initView() {
		adapter = new PListAdapter();
		typeid = getIntent().getStringExtra("typeid");
		subtypeid = getIntent().getStringExtra("subtypeid");
		View footer = inflater.inflate(R.layout.footer, null);
		ViewUtils.inject(this, footer);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		aList.addFooterView(footer);
		aList.setAdapter(adapter);
		aList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is also a list row, at position getCount(); with 20 articles it sits
				// at position 20, fails this check, and a tap on it does nothing here.
				if(position < adapter.getCount())
				{
					ArticleEntity entity = (ArticleEntity) adapter.getItem(position);
					String url = entity.getURL();
					// Articles with an empty URL open nothing.
					if(url.length() > 0) {
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(PSubHelpListActivity.this, WebActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		//滑动监听器，检测是否加载更多
		aList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated by onScroll and read when scrolling stops, so a load starts only once the
			// user settles at the bottom.
			boolean isLast = false;
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(isLast && !isLoading && hasMore) {
						//滑到最后
						query();
					}
				}
			}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this is true when the footer row is on
				// screen; e.g. first 12, visible 9 and total 21 (20 articles plus footer) gives 21
				// == 21.
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					isLast = true;
				} else {
					isLast = false;
				}
			}
		});
		
		// sign must be set before the first query, which sends it as a parameter.
		sign = MD5.getMessageDigest("do=getlist".getBytes());
		query();
	}
	
	/**
	 * 请求加载数据
	 */
	private void query() {
		HttpUtils http = new HttpUtils(10000);
		RequestParams rp = new RequestParams();
		// Post-increment: the first call sends page 1 and leaves page at 2.
		rp.addQueryStringParameter("page", String.valueOf(page++));
		rp.addQueryStringParameter("pagesize", String.valueOf(pagesize));
		rp.addQueryStringParameter("sign", sign);
		rp.addQueryStringParameter("typeid", typeid);
		rp.addQueryStringParameter("subtypeid", subtypeid);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL, rp, new RequestCallBack<String>() {
			@Override public void onStart() {
				isLoading = true;
			}
			@Override public void onFailure(HttpException exception, String msg) {
				isLoading = false;
				// Rolls back the increment so the next scroll requests the same page again.
				page--;
				p.dismiss();
			}
			@Override public void onSuccess(ResponseInfo<String> resp) {
				isLoading = false;
				String result = resp.result;
				try {
					// Turns raw newline characters into backslash-n escapes so JSONObject can
					// parse string values that span lines.
					result = result.replaceAll("\n", "\\\\n"); //去除回车（\n）影响
					JSONObject jo = new JSONObject(result);
					if("1".equals(jo.getString("code"))) {
						JSONArray ja = jo.getJSONArray("list");
						for(int i = 0; i < ja.length(); i++) {
							JSONObject aJSON = ja.getJSONObject(i);
							ArticleEntity article = ArticleEntity.from(aJSON);
							articles.add(article);
						}
						adapter.notifyDataSetChanged();
						// recordcount is the total across all pages; e.g. with 45 records and
						// pagesize 20 the list holds 20, then 40, then 45, and only the third
						// reply sets hasMore to false.
						int total = jo.getInt("recordcount");
						if(total == adapter.getCount()) {
							//没有更多
							hasMore = false;
							footer(false, "已加载全部");
						} else {
							footer(false, "点击加载更多");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable reply is treated like a failure and the page number rolled
					// back.
					page--;
				}
				p.dismiss();
			}
		});
		
		// A new dialog is created per query and stored in p for that request's callbacks.
		// Cancelling aborts the request, clears isLoading and rolls page back so the same page can
		// be asked for again.
		p = ProgressDialog.show(this, null, "查询中...", true, true, new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				handler.cancel();
				isLoading = false;
				page--;
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 脚部交互信息（Loading / 点击加载更多）
	 * @param go 是否显示进度效果，否则显示文本
	 * @param msg 若go false，文本显示内容
	 */
	private void footer(boolean go, String msg) {
		if(go) {
			//加载中效果
			footerTV.setVisibility(View.GONE);
			footerPB.setVisibility(View.VISIBLE);
		} else {
			//显示文本
			footerTV.setVisibility(View.VISIBLE);
			footerPB.setVisibility(View.GONE);
			footerTV.setText(msg);
		}
	}
	
	/**
	 * 详细大类列表的ListView适配器
	 *
	 */
	private class PListAdapter extends BaseAdapter {
		public PListAdapter() {
			// Creating the adapter creates the shared list, so initView builds the adapter before
			// anything calls query.
			articles = new ArrayList<ArticleEntity>();
		}

		@Override public int getCount() {
			return articles.size();
		}
		@Override public Object getItem(int position) {
			return articles.get(position);
		}
		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// The row's TextView is found once at inflation and kept as the tag for reuse when the
			// row is recycled.
			if(null == convertView) {
				convertView = inflater.inflate(R.layout.p_help_c_item, null);
				TextView titleTV = (TextView) convertView.findViewById(R.id.p_help_title);
				convertView.setTag(titleTV);
			}
			TextView titleTV = (TextView) convertView.getTag();
			ArticleEntity article = articles.get(position);
			titleTV.setText(article.getTitle());
			return convertView;
		}
		
	}

}
