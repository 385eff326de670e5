// Replacement for ActiveAndroid (com.activeandroid), written from the project's calls: opens the
// app's SQLite database ("Application.db") and runs transactions on it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
	static final String DB_NAME = "Application.db";
	private static SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		// Tables are created when a Model class is first used (TableInfo.of).
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void dispose() {
		TableInfo.reset();
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return sHelper.getWritableDatabase();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
