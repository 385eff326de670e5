/*
 * Exposes a view's layout-param height as a get/set pair; setting it also requests a new layout.
 */
package com.belbevel.Util;

import android.view.View;

public class AnimatorObject {
	View view;

	public AnimatorObject(View view) {
		this.view = view;
	}

	public void setHeight(int height) {
		view.getLayoutParams().height = height;
		view.requestLayout();
	}

	public int getHeight() {
		// Returns the requested height, so this can be MATCH_PARENT or WRAP_CONTENT rather than
		// pixels.
		return view.getLayoutParams().height;
	}
}
