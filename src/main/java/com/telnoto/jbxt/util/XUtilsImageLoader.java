/*
 * Wraps Glide: the target size is given once, and each display call then loads an address into an
 * ImageView at that size.
 */
package com.telnoto.jbxt.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * 网络图片加载，交给 Glide；尚未布局时宽高可能为 0，此时按图片原大小加载
 */
public class XUtilsImageLoader {
	private Context context;
	private int width;
	private int height;

	public XUtilsImageLoader(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public void display(ImageView imageView, String url) {
		DrawableRequestBuilder<String> request = Glide.with(context).load(url);
		// A size is applied only when both sides are positive, so (0, 300) loads at original size.
		if (width > 0 && height > 0) {
			request = request.override(width, height);
		}
		request.into(imageView);
	}
}
