/*
 * Draws a crop frame over the shown bitmap and lets touch move or resize it. The frame is kept in
 * bitmap pixels: onDraw maps it to the screen through the image matrix, and onTouchEvent maps
 * touches back through its inverse, so the frame stays correct at any scale. A press picks the
 * mode, and each move applies the delta since the previous event. getCropRect rounds the frame and
 * clips it to the bitmap for the activity to cut.
 */
package com.telnoto.jbxt.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片和裁剪框；拖动框内移动，拖动角点缩放。框以图片坐标保存
 */
public class CropImageView extends ImageView {
	/**
	 * Shortest side, in bitmap pixels, that a resize may leave.
	 */
	private static final float MIN_SIZE = 16;
	private final RectF frame = new RectF();
	private final Paint border = new Paint();
	private int bitmapWidth, bitmapHeight;
	private boolean square;
	/** 0: none, 1: move, 2: resize by the corner that was touched. */
	private int mode;
	private boolean dragLeft, dragTop;
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
		border.setColor(Color.WHITE);
	}

	/** Shows the picture with a frame over its middle four fifths. */
	public void setCropBitmap(Bitmap bitmap, boolean square) {
		this.square = square;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// For a 1000 by 600 picture the frame is 800 by 480 at 100,60; with square set it becomes
		// 480 by 480 at 260,60.
		float w = bitmapWidth * 0.8f, h = bitmapHeight * 0.8f;
		if (square) {
			w = h = Math.min(w, h);
		}
		frame.set((bitmapWidth - w) / 2, (bitmapHeight - h) / 2, (bitmapWidth + w) / 2, (bitmapHeight + h) / 2);
		setImageBitmap(bitmap);
	}

	public Rect getCropRect() {
		Rect r = new Rect();
		frame.round(r);
		r.intersect(0, 0, bitmapWidth, bitmapHeight);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF onScreen = new RectF();
		getImageMatrix().mapRect(onScreen, frame);
		// The image matrix maps into the content area, so padding is added here and subtracted
		// again in onTouchEvent.
		onScreen.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(onScreen, border);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] p = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		inverse.mapPoints(p);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearest corner is chosen one axis at a time and counts as grabbed within a sixth
			// of the frame's longer side on both axes, so an 480 wide frame gives 80 pixels.
			// Otherwise a press inside moves the frame and one outside does nothing.
			float slop = Math.max(frame.width(), frame.height()) / 6;
			dragLeft = Math.abs(p[0] - frame.left) < Math.abs(p[0] - frame.right);
			dragTop = Math.abs(p[1] - frame.top) < Math.abs(p[1] - frame.bottom);
			boolean nearCorner = Math.abs(p[0] - (dragLeft ? frame.left : frame.right)) < slop
					&& Math.abs(p[1] - (dragTop ? frame.top : frame.bottom)) < slop;
			mode = nearCorner ? 2 : frame.contains(p[0], p[1]) ? 1 : 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = p[0] - lastX, dy = p[1] - lastY;
			if (mode == 1) {
				// The move is clamped to the bitmap: with left at 10, a dx of -30 becomes -10.
				dx = Math.max(-frame.left, Math.min(dx, bitmapWidth - frame.right));
				dy = Math.max(-frame.top, Math.min(dy, bitmapHeight - frame.bottom));
				frame.offset(dx, dy);
			} else if (mode == 2) {
				resize(dx, dy);
			}
			invalidate();
			break;
		default:
			mode = 0;
			break;
		}
		// These are stored on every event, including ACTION_DOWN, so the first move is measured
		// from the press.
		lastX = p[0];
		lastY = p[1];
		return true;
	}

	private void resize(float dx, float dy) {
		if (square) {
			// The larger delta drives both sides. For the top-right and bottom-left corners, one
			// edge must move against the other, so dy takes the opposite sign and width and height
			// still change equally.
			dx = dy = Math.abs(dx) > Math.abs(dy) ? dx : dy;
			if (dragLeft != dragTop) {
				dy = -dx;
			}
		}
		RectF f = new RectF(frame);
		if (dragLeft) f.left += dx; else f.right += dx;
		if (dragTop) f.top += dy; else f.bottom += dy;
		// A resize that would go below MIN_SIZE or past a bitmap edge is dropped whole, not
		// clamped.
		if (f.width() >= MIN_SIZE && f.height() >= MIN_SIZE && f.left >= 0 && f.top >= 0
				&& f.right <= bitmapWidth && f.bottom <= bitmapHeight) {
			frame.set(f);
		}
	}
}
