// Replacement for ActiveAndroid's Model (com.activeandroid), written from the project's calls:
// a bean stored as one row of its table; save() inserts it, or updates the row it was loaded from.
package com.activeandroid;

public abstract class Model {
	// transient: Gson, which (de)serialises the beans, skips it.
	transient Long mId;

	public final Long save() {
		TableInfo info = TableInfo.of(getClass());
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(info.name, null, info.values(this));
		} else {
			ActiveAndroid.getDatabase().update(info.name, info.values(this), "Id=?",
					new String[] { String.valueOf(mId) });
		}
		return mId;
	}
}
