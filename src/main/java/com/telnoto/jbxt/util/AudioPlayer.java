/*
 * Plays one audio URL through a single MediaPlayer. The constructor sets the stream type,
 * listeners and data source. play starts asynchronous preparation behind a cancelable progress
 * dialog, and onPrepared closes the dialog and starts playback. onCompletion releases the player,
 * so each instance plays at most once.
 */
package com.telnoto.jbxt.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;

/**
 * 网络音频播放工具类
 */
public class AudioPlayer implements OnPreparedListener, OnCompletionListener {
	private MediaPlayer mp = new MediaPlayer();

	private ProgressDialog pDialog;

	private Context mContext;

	public AudioPlayer(String url, Context context)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		// An invalid or unreachable source can make the constructor throw the declared exceptions
		// before any dialog is shown.
		mp.setDataSource(url);
		mContext = context;

	}

	public void play() {
		// Returns at once; buffering continues in the background until onPrepared or the error
		// listener is called.
		mp.prepareAsync();
		// Cancelling releases the player, so this instance cannot be prepared again afterwards.
		pDialog = ProgressDialog.show(mContext, null, "请稍候", true, true,
				new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mp.release();
						dialog.dismiss();

					}
				});
		mp.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Closes the waiting dialog and tells the user the audio could not be loaded.
				pDialog.dismiss();
				UIHelper.showToastShort(mContext, "未获取到对应的音频文件！！");
				// Returning false makes MediaPlayer also report completion, which releases it.
				return false;
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		pDialog.dismiss();
		// The dialog closes only once buffering has finished, then playback begins.
		mp.start();
	}

	/**
	 * 播放完（或出错）后释放播放器
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A released player cannot be prepared or started again; calling play on this instance
		// afterwards throws IllegalStateException.
		mp.release();
	}

}
