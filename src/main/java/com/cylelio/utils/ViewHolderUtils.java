package com.cylelio.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Adapter row view cache: the views looked up in a row are kept in a SparseArray set as the row's
 * tag, so each id is found once per row.
 */
public final class ViewHolderUtils {

	private ViewHolderUtils() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
