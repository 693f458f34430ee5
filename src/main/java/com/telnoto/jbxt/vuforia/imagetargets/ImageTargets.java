/*
 * Starts the Vuforia engine on a background thread, then on the UI thread loads the target set for
 * the chosen grade, starts the tracker, registers for updates and starts the camera. Each update
 * looks at the first tracked result; when its name differs from the last one seen, the name's
 * first character picks a video, flash or article screen for it. A failed engine start or data set
 * load finishes the activity, and onDestroy stops the camera, the tracker and the engine.
 */
package com.telnoto.jbxt.vuforia.imagetargets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnoto.jbxt.R;
import com.telnoto.jbxt.activity.FlashMainActivty;
import com.telnoto.jbxt.activity.VideoActivity;
import com.telnoto.jbxt.activity.WebActivity;
import com.telnoto.jbxt.util.Const;
import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.Vuforia;

/**
 * AR扫描：加载所选年级的识别图列表，识别到课本图片后按名称首字符打开视频、flash或文章，
 * 名称其余部分是网站 data 目录下对应子目录中的文件名
 */
public class ImageTargets extends Activity implements Vuforia.UpdateCallbackInterface {
	private static final String DATA_URL = "http://site.example/app/data/";

	private View loadingIndicator;
	private ObjectTracker tracker;
	/**
	 * Reset to null when nothing is tracked, so a page held in view opens its content once, and
	 * showing it again later opens it again.
	 */
	private String lastTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_overlay);
		loadingIndicator = findViewById(R.id.loading_indicator);
		// The grade picks the data set file; without a popuId extra it is 3, which loads
		// grade3.xml.
		final int grade = getIntent().getIntExtra("popuId", 3);
		Vuforia.setInitParameters(this, Vuforia.GL_20);
		// 引擎启动较慢，放在后台线程
		new Thread() {
			@Override
			public void run() {
				int progress;
				// Vuforia.init returns progress from 0 to 100, or a negative value on failure, and
				// is called again until one of the two happens.
				while ((progress = Vuforia.init()) >= 0 && progress < 100) {
				}
				final boolean started = progress >= 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (started) {
							startTracking(grade);
						} else {
							finish();
						}
					}
				});
			}
		}.start();
	}

	private void startTracking(int grade) {
		// The engine may finish starting after the user has left, and then tracking is not set up.
		if (isFinishing()) {
			return;
		}
		tracker = ObjectTracker.getInstance();
		DataSet dataSet = tracker.createDataSet();
		if (!dataSet.load("ImageTargets/grade" + grade + ".xml", DataSet.STORAGE_APPRESOURCE)) {
			finish();
			return;
		}
		tracker.activateDataSet(dataSet);
		tracker.start();
		Vuforia.registerCallback(this);
		CameraDevice.getInstance().init();
		CameraDevice.getInstance().start();
		loadingIndicator.setVisibility(View.GONE);
	}

	@Override
	public void Vuforia_onUpdate(State state) {
		if (state.getNumTrackableResults() == 0) {
			lastTarget = null;
			return;
		}
		// When several targets are in view, only the first result is used.
		final String name = state.getTrackableResult(0).getTrackable().getName();
		if (name.equals(lastTarget)) {
			return;
		}
		lastTarget = name;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openContent(name);
			}
		});
	}

	private void openContent(String name) {
		// The remainder after the type character is appended to that type's subfolder: a video
		// name followed by u3.mp4 opens video/u3.mp4.
		String file = name.substring(1);
		Intent intent = new Intent();
		switch (name.charAt(0)) {
		case Const.VIDEO:
			intent.setClass(this, VideoActivity.class);
			intent.putExtra("url", DATA_URL + "video/" + file);
			break;
		case Const.FLASH:
			intent.setClass(this, FlashMainActivty.class);
			intent.putExtra("flashuri", DATA_URL + "flash/" + file);
			break;
		case Const.ARTICLE:
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url", DATA_URL + "article/" + file);
			break;
		default:
			// A name starting with any other character opens nothing.
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The callback is removed first, so no update runs while the camera and engine shut down.
		Vuforia.registerCallback(null);
		CameraDevice.getInstance().stop();
		CameraDevice.getInstance().deinit();
		if (tracker != null) {
			tracker.stop();
		}
		Vuforia.deinit();
		super.onDestroy();
	}
}
