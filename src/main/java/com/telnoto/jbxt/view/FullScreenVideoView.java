/*
 * Takes the full size the parent offers, ignoring the video's aspect ratio: with a minimum of 0,
 * getDefaultSize returns the spec size for AT_MOST and EXACTLY.
 */
package com.telnoto.jbxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满屏幕的 VideoView
 */
public class FullScreenVideoView extends VideoView {

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
