/*
 * Lets the user pan and pinch-zoom a picture and reports single taps. Touches go to the scale
 * detector first, and reach the gesture detector only while no pinch is running, so zooming does
 * not also scroll. Each gesture copies the current image matrix, posts its change and sets it
 * back; the first gesture switches the view to matrix scaling.
 */
package com.telnoto.jbxt.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件：图片通过 image matrix 缩放和平移，单击时通知监听者
 */
public class MatrixImageView extends ImageView {

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	private OnSingleTapListener singleTapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public MatrixImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				Matrix m = currentMatrix();
				// onScroll distances are the previous position minus the current one, so they are
				// negated to move the picture with the finger.
				m.postTranslate(-dx, -dy);
				setImageMatrix(m);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						Matrix m = currentMatrix();
						// Scaling about the focus keeps the point between the fingers still; a
						// factor of 1.1 enlarges by 10% around it.
						m.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						setImageMatrix(m);
						return true;
					}
				});
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	/** The matrix the picture is drawn with now; from then on the view draws by its matrix. */
	private Matrix currentMatrix() {
		// The copy is taken before the switch to MATRIX, so the picture keeps the placement the
		// earlier scale type gave it instead of jumping.
		Matrix m = new Matrix(getImageMatrix());
		setScaleType(ScaleType.MATRIX);
		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
