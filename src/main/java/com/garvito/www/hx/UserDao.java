/*
 * Maps User fields to and from the users table of the chat database. saveContact writes one row
 * per chat id, the two getters look a user up by chat id or by account code through the shared
 * private query, and deleteContact removes a row by chat id. Fields without a column, the header
 * letter and unread count, are never stored.
 */
package com.garvito.www.hx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores users in the chat database, one row per chat id; saving a user again replaces the row (also when the same
 * user code comes back).
 */
public class UserDao {
	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveContact(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.username);
		values.put("usercode", user.userCode);
		values.put("nick", user.nick);
		values.put("avatar", user.avatar);
		values.put("mobilephone", user.mobilePhone);
		values.put("collection_driver", user.collectionDriver);
		values.put("collection_office", user.collectionOffice);
		values.put("office_name", user.officeName);
		// SQLite REPLACE first deletes every existing row that clashes on the username key or the
		// UNIQUE usercode; example: saving chat id "b" with code "c1" while row ("a", "c1") exists
		// removes row "a".
		dbHelper.getWritableDatabase().replace(DbOpenHelper.USER_TABLE, null, values);
	}

	/** The user with this chat id, or null. */
	public User getContact(String username) {
		return query("username = ?", username);
	}

	/** The user with this account code, or null. */
	public User getContactByUserCode(String userCode) {
		return query("usercode = ?", userCode);
	}

	public void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(DbOpenHelper.USER_TABLE, "username = ?", new String[] { username });
	}

	/**
	 * Takes one selection with a single bound argument and reads only the first matching row; both
	 * looked-up columns are unique, so at most one row can match.
	 */
	private User query(String selection, String arg) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A null column list returns every column, which the reads below look up by name.
		Cursor cursor = db.query(DbOpenHelper.USER_TABLE, null, selection, new String[] { arg }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				// No match gives null; the finally block still closes the cursor.
				return null;
			}
			// header and unreadMsgCount have no columns, so a loaded user has null and 0 there.
			User user = new User();
			user.username = cursor.getString(cursor.getColumnIndex("username"));
			user.userCode = cursor.getString(cursor.getColumnIndex("usercode"));
			user.nick = cursor.getString(cursor.getColumnIndex("nick"));
			user.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			user.mobilePhone = cursor.getString(cursor.getColumnIndex("mobilephone"));
			user.collectionDriver = cursor.getString(cursor.getColumnIndex("collection_driver"));
			user.collectionOffice = cursor.getString(cursor.getColumnIndex("collection_office"));
			user.officeName = cursor.getString(cursor.getColumnIndex("office_name"));
			return user;
		} finally {
			cursor.close();
		}
	}
}
