/*
 * Pages a fixed list of ImageViews without end for the carousel. getCount reports
 * Integer.MAX_VALUE and each position shows the picture at position modulo the list size, so with
 * 3 pictures position 7 shows picture 1. The same view serves many positions, which is why both
 * methods check its parent.
 */
package com.telnoto.jbxt.change;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

//首页轮播图适配器,页数足够大,实现无限轮播
public class MyPagerAdapter extends PagerAdapter {
	private List<ImageView> imageViews;

	public MyPagerAdapter(Context context, List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = imageViews.get(position % imageViews.size());
		// 同一张图片可能仍挂在旧位置上
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed only if it is still in this container, since a newer position may
		// already hold it.
		if (((View) object).getParent() == container) {
			container.removeView((View) object);
		}
	}
}
