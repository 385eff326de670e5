// Replacement for Android-PullToRefresh's PullToRefreshListView (com.handmark), written from the
// project's calls: a PullToRefreshBase around a ListView (taking the ListView attributes of the
// layout, e.g. divider) with one header row and one footer row that show the pull labels. Besides
// the pull gesture, scrolling to the end of the list while the mode allows pulling from the end
// loads more (onPullUpToRefresh), once per list length.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new InnerListView(context, attrs);
		list.setId(android.R.id.list);
		list.addHeaderView(frame(context, mStartLabels.view), null, false);
		list.addFooterView(frame(context, mEndLabels.view), null, false);
		return list;
	}

	private static View frame(Context context, View child) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int n = list.getChildCount();
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& (n == 0 || list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	/** Keeps its own scroll listener, passing the events on to the one the app sets. */
	private class InnerListView extends ListView implements AbsListView.OnScrollListener {
		private OnScrollListener mAppListener;
		private int mLoadedTotal = -1;

		InnerListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			mAppListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAppListener != null) {
				mAppListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int first, int visibleCount, int total) {
			if (mAppListener != null) {
				mAppListener.onScroll(view, first, visibleCount, total);
			}
			if (getMode().showEnd() && total > getHeaderViewsCount() + getFooterViewsCount()
					&& total != mLoadedTotal && first + visibleCount >= total && refresh(mEndLabels)) {
				mLoadedTotal = total;
			}
		}
	}
}
