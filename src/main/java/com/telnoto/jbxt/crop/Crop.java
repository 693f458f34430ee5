/*
 * Builds the intent that starts CropImageActivity. The source Uri travels as the intent data, and
 * the output Uri and square flag travel as extras. start launches the screen for a result under
 * REQUEST_CROP. getOutput reads the output Uri back from the result, which is set only when the
 * crop succeeds.
 */
package com.telnoto.jbxt.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 启动裁剪界面：new Crop(source).output(uri).setCropType(square).start(activity)，
 * 结果以请求码 6709 返回
 */
public class Crop {
	public static final int REQUEST_CROP = 6709;
	static final String EXTRA_SQUARE = "square";

	private final Intent cropIntent;

	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/** false: a free frame, true: a square one. */
	public Crop setCropType(boolean square) {
		cropIntent.putExtra(EXTRA_SQUARE, square);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
