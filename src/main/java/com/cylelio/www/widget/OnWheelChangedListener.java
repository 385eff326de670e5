package com.cylelio.www.widget;

/** Told by a WheelView each time its current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
