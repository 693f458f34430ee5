/*
 * Entry screen for choosing a grade. The grade field is read-only and is filled from a popup list
 * of six grade names. The picked position plus one is kept in sel. Clicking enter passes sel as
 * the "grade" extra, with a fixed name extra, to KSWGradeActivity.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telnoto.jbxt.R;

/**
 * 奇思妙想登录界面
 */
public class KSWLoginActivity extends Activity {
	private PopupWindow pop;
	private ListView lv;
	@ViewInject(R.id.grade)
	private EditText gradeET;
	@ViewInject(R.id.drop)
	private ImageButton dropBtn;
	@ViewInject(R.id.enter)
	private ImageButton enterBtn;
	private LayoutInflater inflater;

	/**
	 * Starts at 1 to match the preset first grade text, so entering without picking gives grade
	 * "1".
	 */
	private int sel = 1;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_ksw_login, null);
		setContentView(v);
		ViewUtils.inject(this, v);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Disabled so the only way to change it is through the popup list.
		gradeET.setEnabled(false);
		gradeET.setText("一年级");

		final String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级" };

		View view = inflater.inflate(R.layout.pop_grade, null);
		lv = (ListView) view.findViewById(R.id.lv);
		// 数据
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.grade_list_item, grades);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gradeET.setText(grades[position]);

				// Position 0 becomes grade 1, the key KSWGradeActivity uses in the "ksw"
				// preferences.
				sel = position + 1;

				pop.dismiss();
			}
		});

		lv.setAdapter(adapter);

		// 300 px wide and focusable. The background drawable is set so that outside touches
		// dismiss the popup.
		pop = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	@OnClick({ R.id.drop, R.id.enter })
	public void onClick(View v) {
		// Only drop and enter are bound, so any other id here is enter.
		if (v.getId() == R.id.drop) {
			pop.showAsDropDown(gradeET);
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", "小明");
			intent.putExtra("grade", String.valueOf(sel));

			intent.setClass(this, KSWGradeActivity.class);
			startActivity(intent);
		}
	}
}
