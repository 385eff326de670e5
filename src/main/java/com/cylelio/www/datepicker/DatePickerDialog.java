package com.cylelio.www.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A month calendar in a dialog. It opens on the month of the given date. Days before the given
 * date are drawn in the "pass" colour and can't be picked; with prevent enabled only the
 * prevent-mode number of days from the given date on can be picked (35: the given day and the 34
 * after it) and the months outside that window can't be reached. Tapping a day reports it to the
 * listener (month zero-based, as Calendar.MONTH) and closes the dialog; the flag of newInstance
 * asks for a haptic tick on that tap.
 */
public class DatePickerDialog extends DialogFragment implements View.OnClickListener {
	private static final long DAY_MS = 86400000L;

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int month, int day);
	}

	private OnDateSetListener mListener;
	private Calendar mStart;
	private Calendar mShown;
	private boolean mVibrate;
	private int mNormalColor = Color.BLACK;
	private int mPassColor = Color.LTGRAY;
	private int mPassColorRes;
	private int mPreventDays;
	private boolean mPreventEnable;
	private TextView mTitle, mPrev, mNext;
	private LinearLayout mGrid;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
			boolean vibrate) {
		DatePickerDialog d = new DatePickerDialog();
		d.mListener = listener;
		d.mStart = new GregorianCalendar(year, month, day);
		d.mShown = new GregorianCalendar(year, month, 1);
		d.mVibrate = vibrate;
		// Keeps the listener and the settings across a rotation.
		d.setRetainInstance(true);
		return d;
	}

	public void setNormalDateNumTextColor(int color) {
		mNormalColor = color;
	}

	public void setPassDateNumTextColorRes(int colorRes) {
		mPassColorRes = colorRes;
	}

	public void setPreventMode(int days) {
		mPreventDays = days;
	}

	public void setPreventEnable(boolean enable) {
		mPreventEnable = enable;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context c = getActivity();
		if (mPassColorRes != 0) {
			mPassColor = getResources().getColor(mPassColorRes);
		}
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = dp(12);
		root.setPadding(pad, pad, pad, pad);
		LinearLayout head = new LinearLayout(c);
		mPrev = cell(head, "<", mNormalColor);
		mTitle = cell(head, "", Color.BLACK);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		((LinearLayout.LayoutParams) mTitle.getLayoutParams()).weight = 5;
		mNext = cell(head, ">", mNormalColor);
		mPrev.setOnClickListener(this);
		mNext.setOnClickListener(this);
		root.addView(head);
		LinearLayout week = new LinearLayout(c);
		for (String w : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
			cell(week, w, Color.GRAY);
		}
		root.addView(week);
		mGrid = new LinearLayout(c);
		mGrid.setOrientation(LinearLayout.VERTICAL);
		root.addView(mGrid);
		fill();
		return root;
	}

	private TextView cell(LinearLayout row, String text, int color) {
		TextView t = new TextView(getActivity());
		t.setText(text);
		t.setTextSize(16);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		row.addView(t, new LinearLayout.LayoutParams(0, dp(40), 1f));
		return t;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Days from the given date to day (negative before it). */
	private long offset(Calendar day) {
		return Math.round((day.getTimeInMillis() - mStart.getTimeInMillis()) / (double) DAY_MS);
	}

	private boolean selectable(Calendar day) {
		long off = offset(day);
		return off >= 0 && (!mPreventEnable || off < mPreventDays);
	}

	private void fill() {
		int year = mShown.get(Calendar.YEAR), month = mShown.get(Calendar.MONTH);
		mTitle.setText(year + "年" + (month + 1) + "月");
		Calendar lastOfMonth = new GregorianCalendar(year, month, mShown.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Earlier months hold only passed days; later ones only days past the prevent window.
		mPrev.setVisibility(offset(mShown) > 0 ? View.VISIBLE : View.INVISIBLE);
		mNext.setVisibility(!mPreventEnable || offset(lastOfMonth) + 1 < mPreventDays ? View.VISIBLE : View.INVISIBLE);
		mGrid.removeAllViews();
		int lead = mShown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = lastOfMonth.get(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int i = 0; i < lead + days; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(getActivity());
				mGrid.addView(row);
			}
			if (i < lead) {
				cell(row, "", mNormalColor);
				continue;
			}
			int day = i - lead + 1;
			Calendar date = new GregorianCalendar(year, month, day);
			boolean ok = selectable(date);
			TextView t = cell(row, String.valueOf(day), ok ? mNormalColor : mPassColor);
			if (offset(date) == 0) {
				t.setTypeface(Typeface.DEFAULT_BOLD);
			}
			if (ok) {
				t.setTag(date);
				t.setOnClickListener(this);
			}
		}
		for (int i = (lead + days) % 7; i > 0 && i < 7; i++) {
			cell(row, "", mNormalColor);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPrev || v == mNext) {
			mShown.add(Calendar.MONTH, v == mPrev ? -1 : 1);
			fill();
			return;
		}
		Calendar date = (Calendar) v.getTag();
		if (mVibrate) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		mListener.onDateSet(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dismiss();
	}
}
