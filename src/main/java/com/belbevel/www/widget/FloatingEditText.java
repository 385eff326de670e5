/*
 * Keeps an EditText's hint visible as a smaller label above the typed text. The constructor
 * reserves room for the label in the top padding, and onDraw paints the label in that room
 * whenever the field is not empty.
 */
package com.belbevel.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose hint, once text is typed, stays visible as a small label above the text.
 */
public class FloatingEditText extends EditText {
	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatingEditText(Context context) {
		this(context, null);
	}

	public FloatingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The label is 70% of the text size, and the top padding grows by that height: 20px text
		// gives a 14px label and 14px more padding.
		mHintPaint.setTextSize(getTextSize() * 0.7f);
		setPadding(getPaddingLeft(), getPaddingTop() + (int) mHintPaint.getTextSize(), getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence hint = getHint();
		// While the field is empty the EditText shows its own hint, so the label is drawn only
		// once there is text.
		if (hint != null && length() > 0) {
			mHintPaint.setColor(getCurrentHintTextColor());
			// Adding the scroll offsets keeps the label still while the text scrolls, and a
			// baseline one label-height down puts it inside the added padding.
			canvas.drawText(hint.toString(), getScrollX() + getCompoundPaddingLeft(),
					getScrollY() + mHintPaint.getTextSize(), mHintPaint);
		}
	}
}
