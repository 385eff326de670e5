// Replacement for ActiveAndroid's From (com.activeandroid.query), written from the project's
// calls: the where clause (? placeholders bound from args) and order of a Select or Delete, and
// their execution.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String[] mArgs;
	private String mOrderBy;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args == null ? 0 : args.length];
		for (int i = 0; i < mArgs.length; i++) {
			mArgs[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/** Select: the matching rows; Delete: removes the matching rows and returns null. */
	public <T extends Model> List<T> execute() {
		TableInfo info = TableInfo.of(mType);
		if (mDelete) {
			ActiveAndroid.getDatabase().delete(info.name, mWhere, mArgs);
			return null;
		}
		return query(info, null);
	}

	public <T extends Model> T executeSingle() {
		List<T> rows = query(TableInfo.of(mType), "1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private <T extends Model> List<T> query(TableInfo info, String limit) {
		List<T> rows = new ArrayList<T>();
		Cursor c = ActiveAndroid.getDatabase().query(info.name, null, mWhere, mArgs,
				null, null, mOrderBy, limit);
		try {
			while (c.moveToNext()) {
				rows.add(info.<T>load(c));
			}
		} finally {
			c.close();
		}
		return rows;
	}
}
