/*
 * Scans QR codes from the live camera preview and acts on the first one that decodes. The camera
 * is opened in onResume with this activity as its frame callback, the preview starts once the
 * SurfaceView's surface exists, and the camera is released in onPause. Each frame goes through
 * ZXing; a frame with no code is dropped. The first success beeps, releases the camera, then
 * either passes an http or https address to WebActivity or shows the text as a toast, and
 * finishes.
 */
package com.telnoto.jbxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.UIHelper;

import java.io.IOException;

/**
 * 二维码扫描：解码相机预览帧，网址用 WebActivity 打开，其它文字直接显示
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback,
		SurfaceHolder.Callback {
	private Camera camera;
	private SoundPool soundPool;
	private int beep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		// One stream is enough for the single beep; the pool lives until onDestroy, so it survives
		// pauses while the camera does not.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beep = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or permission is
			// denied, and the screen then closes with a hint.
			camera = Camera.open();
			camera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			UIHelper.showToastShort(this, "请在 设置-应用管理-示例应用-权限管理 中打开相机权限!");
			finish();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// camera is null when opening failed, so the preview is only attached to a camera that was
		// actually opened.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole preview frame is used as the luminance plane, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 本帧没有二维码，等下一帧
			return;
		}
		soundPool.play(beep, 1, 1, 0, 0, 1);
		// Releasing the camera clears the preview callback, so no later frame is decoded a second
		// time.
		releaseCamera();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			UIHelper.showToastShort(this, text);
		}
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
