/*
 * Writes InviteMessage fields into the invite_messages table, reads all rows back newest first,
 * and deletes rows by sender. The status column holds the enum's ordinal, so reading depends on
 * the order of InviteMesageStatus constants staying fixed.
 */
package com.garvito.www.hx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores invitations in the chat database.
 */
public class InviteMessgeDao {
	private final DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.from);
		values.put("fromname", message.fromName);
		values.put("groupid", message.groupId);
		values.put("groupname", message.groupName);
		values.put("reason", message.reason);
		values.put("time", message.time);
		// Example: BEAGREED is stored as 1; a null status is stored as SQL NULL.
		values.put("status", message.status == null ? null : message.status.ordinal());
		// Each call inserts a new row with a fresh id; saving the same invitation twice gives two
		// rows.
		dbHelper.getWritableDatabase().insert(DbOpenHelper.INVITE_TABLE, null, values);
	}

	/** All invitations, newest first. */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.INVITE_TABLE, null, null, null, null, null,
				"time DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage message = new InviteMessage();
				message.from = cursor.getString(cursor.getColumnIndex("username"));
				message.fromName = cursor.getString(cursor.getColumnIndex("fromname"));
				message.groupId = cursor.getString(cursor.getColumnIndex("groupid"));
				message.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
				message.reason = cursor.getString(cursor.getColumnIndex("reason"));
				message.time = cursor.getLong(cursor.getColumnIndex("time"));
				int status = cursor.getColumnIndex("status");
				// Without this check getInt would return 0 for NULL and turn a missing status into
				// BEINVITEED.
				if (!cursor.isNull(status)) {
					// values() is indexed by the stored ordinal, so 2 maps back to BEAPPLYED.
					message.status = InviteMessage.InviteMesageStatus.values()[cursor.getInt(status)];
				}
				messages.add(message);
			}
		} finally {
			// Runs even if reading a row throws, so the cursor is always released.
			cursor.close();
		}
		return messages;
	}

	/** Removes every invitation from this user. */
	public void deleteMessage(String from) {
		// Matches the username column, which holds the sender saved from message.from.
		dbHelper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE, "username = ?", new String[] { from });
	}
}
