/*
 * Touch events reach the picture through onTouch, which feeds each one to the pinch detector and,
 * only while no pinch is under way, to the tap-and-drag detector. Drags and pinches both edit the
 * one shared matrix and push it to the view. The first such gesture switches the view to matrix
 * scaling, starting from the picture's current layout so it does not jump. A tap with no listener
 * set is consumed and ignored.
 */
package com.garvito.www.hx.task;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's picture zoomable by pinching and movable by dragging, and reports single
 * taps to an OnViewTapListener with the tap's position in the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private final ImageView mImageView;
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaler;
	/**
	 * Each pan and zoom is post-multiplied into this one matrix, so the changes pile up in screen
	 * coordinates for as long as the attacher lives.
	 */
	private final Matrix mMatrix = new Matrix();
	private OnViewTapListener mTapListener;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				toMatrixMode();
				// onScroll's distances are the old position minus the new one, so negating them
				// moves the picture with the finger: a finger moving 10 px right gives dx = -10
				// and a shift of +10.
				mMatrix.postTranslate(-dx, -dy);
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
		mScaler = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				toMatrixMode();
				// Scaling about the focus keeps the point between the fingers still on screen; the
				// factor is per event, so two events of 1.1 zoom by 1.21.
				mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mTapListener = listener;
	}

	/** On the first gesture, starts from the picture's place as its scale type laid it out. */
	private void toMatrixMode() {
		if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			// The copy must come before the switch, while getImageMatrix still holds the layout
			// made by the old scale type.
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaler.onTouchEvent(event);
		// Holding back a pinch's events keeps two-finger motion from also being taken as a drag.
		if (!mScaler.isInProgress()) {
			mGestures.onTouchEvent(event);
		}
		// Returning true keeps the rest of each gesture coming to this listener.
		return true;
	}
}
