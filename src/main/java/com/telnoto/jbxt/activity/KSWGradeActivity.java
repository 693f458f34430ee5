/*
 * Lets the player pick one of ten levels in the current segment of a grade. initView reads the
 * "grade" extra. onResume rereads the "ksw" preferences on every return, so progress saved by
 * KSWTextActivity shows at once. From them it derives the segment to play (did), the highest
 * finished level (maxGkid) and the background image. A click opens KSWTextActivity with gid, did
 * and gkid, unless the level is more than one past maxGkid.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.UIHelper;

/**
 * 奇思妙想关卡列表
 */
@SuppressLint("InflateParams")
public class KSWGradeActivity extends Activity {
	@ViewInject(R.id.grade_img)
	private ImageView gradeIV;
	@ViewInject(R.id.g1)
	private ImageButton g1;
	@ViewInject(R.id.g2)
	private ImageButton g2;
	@ViewInject(R.id.g3)
	private ImageButton g3;
	@ViewInject(R.id.g4)
	private ImageButton g4;
	@ViewInject(R.id.g5)
	private ImageButton g5;
	@ViewInject(R.id.g6)
	private ImageButton g6;
	@ViewInject(R.id.g7)
	private ImageButton g7;
	@ViewInject(R.id.g8)
	private ImageButton g8;
	@ViewInject(R.id.g9)
	private ImageButton g9;
	@ViewInject(R.id.g10)
	private ImageButton g10;
	private LayoutInflater inflater;

	/**
	 * Rows are picked by level = ceil(grade / 2), so grades 1–2 use row 1, 3–4 row 2 and 5–6 row
	 * 3; row 0 is not reached for grades 1 to 6.
	 */
	private int[][] bgs = { new int[3], { R.drawable.xz11, R.drawable.xz12,
			R.drawable.xz13 }, { R.drawable.xz21, R.drawable.xz22,
			R.drawable.xz23 }, { R.drawable.xz31, R.drawable.xz32,
			R.drawable.xz33 } };

	private final String recordFileName = "ksw";
	private String grade = "1";
	private String gkid = "1";

	private int maxGkid = 0;

	private String did = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_grade, null);
		setContentView(v);
		ViewUtils.inject(this, v);

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		grade = getIntent().getStringExtra("grade");
		SharedPreferences public_sp = getSharedPreferences(recordFileName, MODE_PRIVATE);
		// This value is replaced in onResume, which always runs after onCreate.
		did = public_sp.getString("did", "1");
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = getSharedPreferences(recordFileName,
				Context.MODE_PRIVATE);

		// Count of finished segments for this grade, stored under the bare grade key by
		// KSWTextActivity when level 10 is passed.
		int iDid = sp.getInt(grade, 0);

		// The segment to play is one past the finished count, e.g. 0 finished gives did "1".
		did = String.valueOf(iDid+1);

		/*
		 * 当前段已完成的最大关卡
		 */
		maxGkid = sp.getInt(String.format("%s-%s", grade, did), 0);

		// For example grade "5" gives ceil(2.5) = 3.
		int level = (int) Math.ceil(Double.valueOf(grade) / 2);

		// A row has three images; once all three segments are finished the last one stays.
		gradeIV.setBackgroundResource(bgs[level][Math.min(iDid, 2)]);
	}

	@OnClick({ R.id.g1, R.id.g2, R.id.g3, R.id.g4, R.id.g5, R.id.g6, R.id.g7,
			R.id.g8, R.id.g9, R.id.g10 })
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.g1:
			gkid = "1";
			break;
		case R.id.g2:
			gkid = "2";
			break;
		case R.id.g3:
			gkid = "3";
			break;
		case R.id.g4:
			gkid = "4";
			break;
		case R.id.g5:
			gkid = "5";
			break;
		case R.id.g6:
			gkid = "6";
			break;
		case R.id.g7:
			gkid = "7";
			break;
		case R.id.g8:
			gkid = "8";
			break;
		case R.id.g9:
			gkid = "9";
			break;
		case R.id.g10:
			gkid = "10";
			break;
		default:
			break;
		}

		// A view outside the ten ids keeps the previous gkid.
		int iGkid = Integer.valueOf(gkid);

		// With maxGkid 3, levels 1 to 4 open and level 5 shows the toast.
		if (iGkid > maxGkid + 1) {
			UIHelper.showToastShort(this, "请先完成前面关卡");
		} else {
			Intent intent = new Intent();

			intent.putExtra("gid", grade);
			intent.putExtra("did", did);
			intent.putExtra("gkid", gkid);

			intent.setClass(this, KSWTextActivity.class);
			startActivity(intent);
		}
	}
}
