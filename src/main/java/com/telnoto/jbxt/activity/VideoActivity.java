/*
 * Plays the video at the url passed in the launching Intent's "url" extra, in the
 * FullScreenVideoView from the layout, with a MediaController attached. initView shows a loading
 * dialog that the prepared listener closes, then sets the URI and starts playback.
 */
package com.telnoto.jbxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telnoto.jbxt.R;
import com.telnoto.jbxt.view.FullScreenVideoView;

@SuppressLint("InflateParams")
public class VideoActivity extends Activity {
	@ViewInject(R.id.hello_video)
	private FullScreenVideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.activity_video, null);
		setContentView(rootView);
		ViewUtils.inject(this, rootView);

		initView();
	}

	private void initView() {
		String url = getIntent().getStringExtra("url");
		Uri uri = Uri.parse(url);
		video.setMediaController(new MediaController(this));
		// This dialog cannot be cancelled by the user; it closes once the video is ready.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "加载中请稍候...", true, false);
		// The listener is set before setVideoURI so it is in place when preparation finishes.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialog.dismiss();
			}
		});
		video.setVideoURI(uri);
		// start is called before preparation ends; VideoView holds the request and begins playback
		// once the video is prepared.
		video.start();
		video.requestFocus();
	}

}
