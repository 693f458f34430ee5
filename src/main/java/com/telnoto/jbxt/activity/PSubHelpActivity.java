/*
 * Shows the subcategories of the help category whose id arrives as the typeid intent extra, each
 * as an expandable group whose children are its articles. initView builds the adapter first,
 * because its constructor creates the classes list that the success callback appends to and every
 * adapter method reads; it then sends one GET request under a cancelable progress dialog. A
 * successful reply becomes SubClassEntity objects, the adapter is refreshed and every group is
 * expanded. Tapping a group opens PSubHelpListActivity with both ids, and tapping a child opens
 * WebActivity with that article's URL.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.telnoto.jbxt.model.SubClassEntity;
import com.telnoto.jbxt.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助信息详细分类列表界面
 */
@SuppressLint("InflateParams") public class PSubHelpActivity extends Activity {
	
	@ViewInject(R.id.p_sub_list) private ExpandableListView subHelpList;
	private final String API_URL = "http://api.telnoto.com.cn/djt/jzb/?do=getlistAM";
	private ProgressDialog p;
	private String typeid;
	private LayoutInflater inflater;
	/**
	 * Allocated by the SubHelpListAdapter constructor, not here, so it stays null until initView
	 * builds the adapter.
	 */
	private List<SubClassEntity> classes;
	private SubHelpListAdapter adapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_p_sub_help, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		initView();
	}
	
	/**
	 * 初始化列表界面，HTTP方式请求数据
	 */
	private void initView() {
		// Must come first: the adapter constructor allocates classes, which onSuccess and every
		// adapter method use.
		adapter = new SubHelpListAdapter();
		subHelpList.setAdapter(adapter);
		
		//请求获取列表数据
		HttpUtils http = new HttpUtils(10000);
		// Set by PHelpActivity's item click; it is sent as a query parameter and later passed on
		// unchanged to PSubHelpListActivity.
		typeid = getIntent().getStringExtra("typeid");
		// The sign is the MD5 digest of a fixed request string; typeid is added as a second query
		// parameter.
		String sign = MD5.getMessageDigest("do=getlist".getBytes());
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("sign", sign);
		rp.addQueryStringParameter("typeid", typeid);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, API_URL, rp, new RequestCallBack<String>() {
			@Override public void onFailure(HttpException exception, String msg) {
				// A failed request only closes the dialog; classes stays empty and so does the
				// list.
				p.dismiss();
			}
			@Override public void onSuccess(ResponseInfo<String> resp) {
				String result = resp.result;
				try {
					JSONObject jo = new JSONObject(result);
					//若程序解析数据成功，则接着解析JSON数据
					if("1".equals(jo.getString("code"))) {
						JSONArray ja = jo.getJSONArray("list");
						for(int i = 0; i < ja.length(); i++) {
							JSONObject seJSON = ja.getJSONObject(i);
							// SubClassEntity.from can throw JSONException; if it does, the loop
							// stops, entries added before it remain in classes, and the notify and
							// expand steps below are skipped.
							SubClassEntity se = SubClassEntity.from(seJSON);
							classes.add(se);
						}
						adapter.notifyDataSetChanged(); //更新数据
						// Runs after the refresh so getGroupCount already counts the new entries;
						// with every group open, articles show without a tap, which matters
						// because group taps are consumed below.
						for(int i = 0; i < adapter.getGroupCount(); i++) {
							subHelpList.expandGroup(i); //展开所有分类
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				p.dismiss();
			}
		});
		
		// Created after send returns, and both callbacks dismiss it through p. Cancelling aborts
		// the request through handler.
		p = ProgressDialog.show(this, null, "查询中...", true, true, new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				handler.cancel();
				dialog.dismiss();
			}
		});
		
		//分类点击监听器
		subHelpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes the tap, so the group never toggles; instead it opens that
			// subcategory's article list, passing the parent typeid with the group's class id.
			@Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				SubClassEntity se = (SubClassEntity) adapter.getGroup(groupPosition);
				Intent intent = new Intent();
				intent.putExtra("typeid", typeid);
				intent.putExtra("subtypeid", se.getClassId());
				intent.setClass(PSubHelpActivity.this, PSubHelpListActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
		//帮助文档点击监听器
		subHelpList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getChild returns the ArticleEntity at childPosition within that group; its URL
				// is handed to WebActivity.
				ArticleEntity article = (ArticleEntity) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				intent.putExtra("url", article.getURL());
				intent.setClass(PSubHelpActivity.this, WebActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}
	
	/**
	 * 详细分类列表的ExpandableListView的适配器
	 *
	 */
	private class SubHelpListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Allocates the activity's classes list, so an adapter must exist before the request
		 * callback or any listener touches classes.
		 */
		public SubHelpListAdapter() {
			classes = new ArrayList<SubClassEntity>();
		}

		@Override public int getGroupCount() {
			return classes.size();
		}
		@Override public int getChildrenCount(int groupPosition) {
			return classes.get(groupPosition).getArticleCount();
		}
		@Override public Object getGroup(int groupPosition) {
			return classes.get(groupPosition);
		}
		@Override public Object getChild(int groupPosition, int childPosition) {
			return classes.get(groupPosition).getArticle(childPosition);
		}
		@Override public long getGroupId(int groupPosition) {
			// Parses the class id string as a number; Long.valueOf throws NumberFormatException if
			// it is not a decimal long. hasStableIds reports false, so these ids are not declared
			// stable across data changes.
			return Long.valueOf(classes.get(groupPosition).getClassId());
		}
		@Override public long getChildId(int groupPosition, int childPosition) {
			ArticleEntity article = classes.get(groupPosition).getArticle(childPosition);
			// Same parsing for the article id, with the same NumberFormatException on non-numeric
			// ids.
			return Long.valueOf(article.getId());
		}
		@Override public boolean hasStableIds() {
			return false;
		}

		@Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group and child rows both recycle their TextView through the tag; both layouts
			// expose it as p_help_title.
			if(null == convertView) {
				convertView = inflater.inflate(R.layout.p_help_g_item, null);
				TextView titleTV = (TextView) convertView.findViewById(R.id.p_help_title);
				convertView.setTag(titleTV);
			}
			SubClassEntity se = classes.get(groupPosition);
			TextView titleTV = (TextView) convertView.getTag();
			titleTV.setText(se.getClassName());
			return convertView;
		}

		@Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(null == convertView) {
				convertView = inflater.inflate(R.layout.p_help_c_item, null);
				TextView titleTV = (TextView) convertView.findViewById(R.id.p_help_title);
				convertView.setTag(titleTV);
			}
			ArticleEntity article = classes.get(groupPosition).getArticle(childPosition);
			TextView titleTV = (TextView) convertView.getTag();
			titleTV.setText(article.getTitle());
			return convertView;
		}

		/**
		 * Must be true for the child click listener above to fire.
		 */
		@Override public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

}
