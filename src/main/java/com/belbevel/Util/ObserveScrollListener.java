package com.belbevel.Util;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Reports a list's scroll offset in pixels. scrollY is the offset of the list's content from its
 * top (the heights of the rows above the first visible one are remembered as they are seen);
 * it is reported when it changes. firstScroll is true once at the start of each drag, when
 * scrollDistance, the offset moved since the drag started, is 0.
 */
public abstract class ObserveScrollListener implements AbsListView.OnScrollListener {

	private SparseIntArray rowHeights = new SparseIntArray();
	private int scrollY;
	private int dragStartY;

	public abstract void onScrollChanged(int scrollY, boolean firstScroll, int scrollDistance);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			dragStartY = scrollY;
			onScrollChanged(scrollY, true, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getChildCount() == 0) {
			return;
		}
		for (int i = 0; i < view.getChildCount(); i++) {
			rowHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
		}
		View first = view.getChildAt(0);
		int y = -first.getTop();
		for (int i = 0; i < firstVisibleItem; i++) {
			y += rowHeights.get(i);
		}
		if (y == scrollY) {
			return;
		}
		scrollY = y;
		onScrollChanged(scrollY, false, scrollY - dragStartY);
	}
}
