package com.cylelio.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar: when the window's status bar is translucent, a view of the status bar's
 * height is laid over the top of the decor view in the tint colour.
 */
public class SystemBarTintManager {

	private final Activity mActivity;
	private final SystemBarConfig mConfig;
	private final boolean mStatusBarAvailable;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
		Window win = activity.getWindow();
		mStatusBarAvailable = (win.getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		mConfig = new SystemBarConfig(activity.getResources());
	}

	/** Shows or hides the tint view; it is added to the decor view on first use. */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (!mStatusBarAvailable) {
			return;
		}
		if (mStatusBarTintView == null) {
			mStatusBarTintView = new View(mActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(mStatusBarTintView);
		}
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
	}

	/** dark = dark status bar icons (for a light tint), from API 23. */
	public void setStatusBarDarkMode(boolean dark, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(flags);
		}
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	public static class SystemBarConfig {
		private final int mStatusBarHeight;

		private SystemBarConfig(Resources res) {
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}
	}
}
