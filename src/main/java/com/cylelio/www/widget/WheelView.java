/*
 * Shows a picker wheel as a fixed column of TextView rows rebuilt around the current item.
 * setCurrentItem is the single path for changes: it clamps the index, rebuilds the rows and tells
 * the listeners. Touch handling turns drags and taps into setCurrentItem calls. dispatchDraw then
 * paints the selection lines and the fading shadows over the rows.
 */
package com.cylelio.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelio.www.widgetadapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of visible rows with the current item in the middle between two lines.
 * Dragging up or down moves the current item one row per row height; tapping a row makes it the
 * current one. Each change of the current item is told to the changing listeners. Shadows fade the
 * top and bottom rows unless turned off.
 */
public class WheelView extends LinearLayout {
	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = 5;
	/**
	 * Always within 0..count-1, or 0 when there are no items.
	 */
	private int mCurrentItem;
	private boolean mDrawShadows = true;
	private final int mRowHeight;
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Y of the last whole-row step during a drag; mMoved tells a drag from a tap on release.
	 */
	private float mLastY;
	private boolean mMoved;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		// Every row is 40dp tall; the drag steps, tap hit-testing and the centre band all use this
		// height.
		mRowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(2);
	}

	public void setDrawShadows(boolean drawShadows) {
		mDrawShadows = drawShadows;
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		// This re-clamps the current index to the new adapter's size and rebuilds the rows.
		setCurrentItem(mCurrentItem);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		refresh();
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		int old = mCurrentItem;
		// With 10 items, index 12 becomes 9 and index -3 becomes 0. With no items, min gives -1,
		// and max then lifts it to 0.
		mCurrentItem = Math.max(0, Math.min(index, count - 1));
		refresh();
		// Listeners are told only on a real change, after the rows have been rebuilt.
		if (old != mCurrentItem) {
			for (OnWheelChangedListener l : mListeners) {
				l.onChanged(this, old, mCurrentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private void refresh() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// The current item plus half the visible count on each side. Both 5 and 4 give rows
		// current-2..current+2, so an even count still shows an odd number of rows.
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			// Near the first and last item the indices run past both ends, so the adapter is asked
			// for those rows as well.
			TextView row = mAdapter.getItem(i);
			row.setTextColor(i == mCurrentItem ? Color.BLACK : Color.GRAY);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getY();
			mMoved = false;
			// This stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			// Only whole rows count. With 40px rows and a drag down of 95px, 2 rows pass, so the
			// item moves back by 2 and mLastY advances 80px; the 15px left over carries into the
			// next move.
			if (Math.abs(dy) >= mRowHeight) {
				int rows = (int) (dy / mRowHeight);
				mLastY += rows * mRowHeight;
				mMoved = true;
				setCurrentItem(mCurrentItem - rows);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// A tap picks the row under the finger: at y=170 with 40px rows, no padding and 5
				// visible rows, row 4 minus 2 moves the current item by +2.
				setCurrentItem(mCurrentItem + (int) ((e.getY() - getPaddingTop()) / mRowHeight) - mVisibleItems / 2);
			}
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int half = mVisibleItems / 2;
		// The centre band lies half the visible count of rows below the top padding, on the
		// current item's row.
		int top = getPaddingTop() + half * mRowHeight, bottom = top + mRowHeight, w = getWidth();
		canvas.drawLine(0, top, w, top, mLinePaint);
		canvas.drawLine(0, bottom, w, bottom, mLinePaint);
		if (mDrawShadows) {
			// Each shadow goes from nearly opaque white at the outer edge to transparent at the
			// band, covering the area above the band and the area below it.
			int[] fade = { 0xEEFFFFFF, 0x00FFFFFF };
			GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, fade);
			shadow.setBounds(0, 0, w, top);
			shadow.draw(canvas);
			shadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, fade);
			shadow.setBounds(0, bottom, w, getHeight());
			shadow.draw(canvas);
		}
	}
}
