/*
 * Draws a progress bar as a line with its percentage in between. The reached part runs from the
 * left edge, the "NN%" text follows it, and the unreached part fills the rest. Progress is clamped
 * to 0..max by both setters, and each setter redraws the view.
 */
package com.belbevel.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written where the reached part ends: the reached
 * part in blue, then "NN%", then the rest in grey.
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = 0xFF0084FF, UNREACHED_COLOR = 0xFFCCCCCC;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMax = 100;
	private int mProgress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		if (max > 0) {
			mMax = max;
			// Lowering max below the current progress pulls progress down with it; a max of zero
			// or less is ignored.
			mProgress = Math.min(mProgress, max);
			invalidate();
		}
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one and a half times the text size plus vertical padding, and resolveSize lets
		// an exact or at-most parent spec override it.
		int h = (int) (mPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The long product avoids int overflow for large values; progress 1 of max 3 gives 100/3 =
		// "33%".
		String text = (long) mProgress * 100 / mMax + "%";
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), cy = getHeight() / 2f;
		float textW = mPaint.measureText(text), gap = textW / 4;
		// The bar leaves room for the text and a gap on each side. At full progress the text
		// therefore ends one gap before the right edge, and no grey part is drawn.
		float barW = right - left - textW - 2 * gap;
		float reachedEnd = left + barW * mProgress / mMax;
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		mPaint.setColor(REACHED_COLOR);
		if (mProgress > 0) {
			canvas.drawLine(left, cy, reachedEnd, cy, mPaint);
		}
		// At zero progress no blue line is drawn and no gap is added, so the text starts at the
		// left padding.
		float textX = reachedEnd + (mProgress > 0 ? gap : 0);
		// Half of (descent + ascent) is negative, so subtracting it centres the text's glyphs on
		// the line.
		canvas.drawText(text, textX, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		mPaint.setColor(UNREACHED_COLOR);
		float unreachedStart = textX + textW + gap;
		if (unreachedStart < right) {
			canvas.drawLine(unreachedStart, cy, right, cy, mPaint);
		}
	}
}
