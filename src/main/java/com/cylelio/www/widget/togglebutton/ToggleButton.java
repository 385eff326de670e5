package com.cylelio.www.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, blue when on and grey when off, with a white knob at the
 * right or left end. A click (or toggle()) flips it and tells the OnToggleChanged listener;
 * setToggleOn/Off only set the state shown.
 */
public class ToggleButton extends View implements View.OnClickListener {
	private static final int ON_COLOR = 0xFF0084FF, OFF_COLOR = 0xFFDADBDA;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOn;
	private OnToggleChanged mListener;

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void setToggleOn() {
		mOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mOn = false;
		invalidate();
	}

	public void toggle() {
		mOn = !mOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(mOn);
		}
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2, gap = h / 15;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mOn ? w - r : r, r, r - gap, mPaint);
	}
}
