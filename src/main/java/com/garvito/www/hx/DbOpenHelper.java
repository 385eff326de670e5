/*
 * SQLite helper for the file hx_chat.db at schema version 1, shared by UserDao and InviteMessgeDao
 * through getInstance. onCreate builds both tables the first time the database is opened.
 */
package com.garvito.www.hx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat's local database: users (UserDao) and invitations (InviteMessgeDao). One helper per application.
 */
class DbOpenHelper extends SQLiteOpenHelper {
	static final String USER_TABLE = "users";
	static final String INVITE_TABLE = "invite_messages";

	private static DbOpenHelper instance;
	private final Context appContext;

	private DbOpenHelper(Context appContext) {
		super(appContext, "hx_chat.db", null, 1);
		this.appContext = appContext;
	}

	static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The cached helper is reused only for the same application context; any other context
		// replaces it.
		if (instance == null || instance.appContext != appContext) {
			instance = new DbOpenHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key and usercode is UNIQUE, so either column alone identifies at
		// most one user row.
		db.execSQL("CREATE TABLE " + USER_TABLE + " (username TEXT PRIMARY KEY, usercode TEXT UNIQUE, nick TEXT,"
				+ " avatar TEXT, mobilephone TEXT, collection_driver TEXT, collection_office TEXT, office_name TEXT)");
		// status holds the ordinal of InviteMesageStatus and time holds a long; id is assigned by
		// SQLite.
		db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
				+ " fromname TEXT, groupid TEXT, groupname TEXT, reason TEXT, time INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
