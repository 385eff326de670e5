package com.cylelio.www.widgetadapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Items of a WheelView taken from an array: each row is a centred TextView showing the item's
 * toString(), or an empty row for a position outside the array.
 */
public class ArrayWheelAdapter<T> {
	private final Context mContext;
	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public TextView getItem(int index) {
		TextView row = new TextView(mContext);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(18);
		row.setSingleLine();
		row.setText(index >= 0 && index < mItems.length ? String.valueOf(mItems[index]) : "");
		return row;
	}
}
