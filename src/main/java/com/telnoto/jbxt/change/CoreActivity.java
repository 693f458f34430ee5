/*
 * Home screen: an eight-tile feature grid, a banner ViewPager that advances every three seconds
 * with matching caption and indicator dots, and a side drawer with dial, cache-clean and help
 * entries. init loads the banner images and dots, sets both adapters, parks the pager at a huge
 * middle position so it can scroll either way, then starts the handler loop that onDestroy stops.
 * Grid taps open feature activities; the last tile launches ImageTargets with a grade chosen in a
 * popup or remembered in the "config" preferences under popuChecked and popuId. Cleaning resets
 * popuChecked and empties the cache directory, and the camera is test-opened before any launch.
 */
package com.telnoto.jbxt.change;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoto.jbxt.R;
import com.telnoto.jbxt.WrongNoteActivity;
import com.telnoto.jbxt.activity.KSWLoginActivity;
import com.telnoto.jbxt.activity.MipcaActivityCapture;
import com.telnoto.jbxt.activity.PHelpActivity;
import com.telnoto.jbxt.activity.PoemActivity;
import com.telnoto.jbxt.activity.QueryUKWordActivity;
import com.telnoto.jbxt.activity.QueryWordActivity;
import com.telnoto.jbxt.vuforia.imagetargets.ImageTargets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CoreActivity extends FinalActivity implements OnPageChangeListener,
		OnItemClickListener, OnClickListener {

	@ViewInject(id = R.id.core_gv)
	private GridView core_gv;
	@ViewInject(id = R.id.core_vp)
	private ViewPager core_vp;
	@ViewInject(id = R.id.core_tv)
	private TextView core_tv;
	@ViewInject(id = R.id.core_ll)
	private LinearLayout core_ll;
	@ViewInject(id = R.id.iv_set)
	private ImageView iv_set;
	@ViewInject(id = R.id.tv_call)
	private RelativeLayout tv_call;
	@ViewInject(id = R.id.tv_clean)
	private RelativeLayout tv_clean;
	@ViewInject(id = R.id.tv_question)
	private RelativeLayout tv_question;
	@ViewInject(id = R.id.drawerlayout)
	private DrawerLayout drawerLayout;

	/**
	 * Captions indexed by pager position modulo imageViews.size(); with four images only the first
	 * four entries are read.
	 */
	private String[] datas;
	private List<ImageView> imageViews;
	private Context ctx;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Previous pager position, so its dot can be disabled before the new one is enabled.
	 */
	private int lastPosition;
	/**
	 * Gates only the page advance; the handler keeps rescheduling itself whatever this holds.
	 */
	private boolean isRunning;
	private PopupWindow pop;
	/**
	 * "config" preferences shared by the popup, the last grid tile and clean().
	 */
	private SharedPreferences sp;

	/**
	 * Grid tile images; their order must match the position cases in onItemClick, where index 7 is
	 * the camera tile.
	 */
	private static final int[] ids = { R.drawable.csz, R.drawable.cdc,
			R.drawable.ctb, R.drawable.ksw, R.drawable.sgs, R.drawable.jzb,
			R.drawable.sm, R.drawable.st };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				core_vp.setCurrentItem(core_vp.getCurrentItem() + 1);
			}
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_core);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		init();

	}

	private void init() {
		ctx = this;
		loadData();
		core_gv.setAdapter(new HomeAdapter());
		pagerAdapter = new MyPagerAdapter(ctx, imageViews);
		core_vp.setAdapter(pagerAdapter);
		// 设置一个最大中间值
		core_vp.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % imageViews.size()));
		core_vp.addOnPageChangeListener(this);
		isRunning = true;
		core_gv.setOnItemClickListener(this);
		// The first delayed message starts the auto-scroll loop.
		handler.sendEmptyMessageDelayed(1, 3000);
		iv_set.setOnClickListener(this);
		tv_call.setOnClickListener(this);
		tv_clean.setOnClickListener(this);
		tv_question.setOnClickListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called on every scroll frame with the left-hand page; e.g. position 1073741825 gives
		// 1073741825 % 4 = 1, so the second caption and dot.
		core_tv.setText(datas[position % imageViews.size()]);
		core_ll.getChildAt(lastPosition % imageViews.size()).setEnabled(false);
		core_ll.getChildAt(position % imageViews.size()).setEnabled(true);
		lastPosition = position;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		// A null token removes every pending message, so the loop cannot post again into the
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	};

	private class HomeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call; convertView is not reused.
			View view = View.inflate(ctx, R.layout.item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.item_iv);
			iv.setImageResource(ids[position]);
			return view;
		}
	}

	// 初始化需要显示的图片数据
	private void loadData() {
		imageViews = new ArrayList<ImageView>();
		datas = new String[] { "", "", "", "", "" };
		// 设置背景资源
		int[] IMAGES = new int[] { R.drawable.jdong, R.drawable.jnmd,
				R.drawable.tmall, R.drawable.qy };
		// Adds one banner image and one indicator dot per drawable, so dot count always equals
		// imageViews.size().
		for (int i = 0; i < IMAGES.length; i++) {
			ImageView iv = new ImageView(ctx);
			iv.setBackgroundResource(IMAGES[i]);
			imageViews.add(iv);

			// 设置小圆点
			ImageView point = new ImageView(ctx);
			point.setBackgroundResource(R.drawable.point_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Raw pixels, not dp.
			params.leftMargin = 15;
			point.setLayoutParams(params);
			core_ll.addView(point);
			// Only the first dot starts enabled, matching the start position computed in init.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
		}
	}

	private void showPopuWindow(View v) {
		final View view = View.inflate(this, R.layout.popu_style, null);
		final RadioGroup g = (RadioGroup) view.findViewById(R.id.radioGroup);
		final CheckBox c = (CheckBox) view.findViewById(R.id.cb_no);
		final Button b = (Button) view.findViewById(R.id.bt_sure);

		// A new focusable popup is built unless one is already on screen.
		if (pop == null || !pop.isShowing()) {
			pop = new PopupWindow(view,LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			pop.setTouchable(true);

			// 点击popuwindow以外得地方就退出,必须添加该语句 否则无效
			pop.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#F8F8F8")));
		}

		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = g.getCheckedRadioButtonId();
				boolean check = c.isChecked();
				
				// 记住是否不再提示
				sp.edit().putBoolean("popuChecked", check).commit();
				// Maps the checked radio button to grade 3, 4 or 5; anything else, including no
				// selection (-1), becomes 6.
				if (id == R.id.grade3) {
					id = 3;
				} else if (id == R.id.grade4) {
					id = 4;
				} else if (id == R.id.grade5) {
					id = 5;
				} else {
					id = 6;
				}
				// Both keys are stored before launching, so a ticked checkbox makes the next tap
				// on tile 7 skip the popup.
				sp.edit().putInt("popuId", id).commit();
				startTraget(new Intent(), id);
			}
		});
		
		c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Utils.Toast(ctx, "重新选择请向左滑动屏幕点击清理缓存");
				}
			}
		});
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void startTraget(Intent intent, int id) {
		// cameraIsCanUse opens and releases the camera on the calling thread; if that fails, only
		// the permission toast is shown.
		if (cameraIsCanUse()) {
			try {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				intent.setClass(ctx, ImageTargets.class);
				intent.putExtra("popuId", id);
				startActivity(intent);
			} catch (Exception e) {
				Utils.Toast(ctx, "请在 设置-应用管理-示例应用-权限管理 中打开相机权限!");
				e.printStackTrace();
			}
		} else {
			Utils.Toast(ctx, "请在 设置-应用管理-示例应用-权限管理 中打开相机权限!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open popup and consumes the key; otherwise normal handling
			// applies.
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(ctx, QueryUKWordActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(ctx, QueryWordActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(ctx, WrongNoteActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(ctx, KSWLoginActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(ctx, PoemActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(ctx, PHelpActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent.setClass(ctx, MipcaActivityCapture.class);
			// If MipcaActivityCapture is already in the task, the activities above it are finished
			// instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 7:
			if (sp.getBoolean("popuChecked", false)) {
				// 已记住选择时直接按保存的年级启动扫描程序
				startTraget(intent, sp.getInt("popuId", 0));

			} else {
				showPopuWindow(view);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set:
			drawerLayout.openDrawer(Gravity.LEFT);
			break;

		case R.id.tv_call:
			// 电话咨询
			Intent i = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:055501234567"));
			ctx.startActivity(i);
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.tv_clean:
			drawerLayout.closeDrawer(Gravity.LEFT);
			clean();
			break;
		case R.id.tv_question:
			Intent intent = new Intent(ctx, WebviewActivity.class);
			// Help page is a bundled asset loaded by WebviewActivity.
			intent.putExtra("url", "file:///android_asset/question.html");
			startActivity(intent);
			break;
		}

	}

	private void clean() {
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setTitle("正在清理,请稍后....");
		// Dialog is shown and dismissed on the same thread around a blocking delete.
		pd.show();
		// Tile 7 will show the grade popup again; popuId is left as stored.
		sp.edit().putBoolean("popuChecked", false).commit();
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
		// Recursively empties the app cache directory.
		deleteFile(ctx.getCacheDir());
		pd.dismiss();
		Utils.Toast(ctx, "清理成功");
	}

	/**
	 * 删除指定文件,目录则递归删除其下所有文件
	 * 
	 * @param file
	 */
	private void deleteFile(File file) {
		// Files are deleted directly; a directory has its children deleted recursively but is not
		// deleted itself, so the cache directory survives.
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			// Success is logged only when the path is gone, which for a kept directory does not
			// happen.
			if (!file.exists()) {
				Log.i("deleteFile", "文件或文件夹删除成功");
				return;
			}
		} else {
			Log.i("deleteFile", "文件或文件夹不存在");
		}
	}

	/**
	 * Check if the camera can be opened and used
	 * 
	 * @return boolean
	 */
	public static boolean cameraIsCanUse() {
		// Camera.open() opens the default back camera and returns null if none exists;
		// getParameters then throws, the catch turns that into false.
		boolean isCanUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			isCanUse = false;
		}
		// An opened camera is released in every case so ImageTargets can open it next.
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isCanUse;
	}

}
