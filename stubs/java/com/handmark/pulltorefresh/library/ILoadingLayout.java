// Replacement for Android-PullToRefresh's ILoadingLayout (com.handmark), written from the
// project's calls: the texts shown at a pulled end of the list.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
