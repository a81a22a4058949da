/*
 * Stores chat-partner profiles in the conversation_users SQLite table and reads them back as
 * UserEntity objects, keyed on the lower-cased yId. Writes and lookups lower-case the id, so
 * lookups ignore case. Reads copy each column back through the entity setters. Every read method
 * opens a database from the helper and closes both cursor and database in its finally block, so
 * each call stands alone and no connection is held between calls.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class ConversationUserDao {
	public static final String TABLE_NAME = "conversation_users";
	/**
	 * 用户的yId
	 */
	public static final String COLUMN_NAME_ID = "username";
	/**
	 * 用户名（英文名）
	 */
	public static final String COLUMN_NAME_NICK = "nick";
	/**
	 * 用户的头像
	 */
	public static final String COLUMN_AVATAR = "avatar";
	/**
	 * 邮件
	 */
	public static final String COLUMN_EMAIL = "email";
	/**
	 * 电话号码
	 */
	public static final String COLUMN_PHONE = "phone";

	/**
	 * Helper returned by DbOpenHelper.getInstance; each method asks it for a fresh readable or
	 * writable database.
	 */
	private DbOpenHelper dbHelper;

	public ConversationUserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveContact(List<UserEntity> contactList) {
	}

	public void saveConservationUser(UserEntity user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// The id is lower-cased on write to match the lower-cased arguments the lookups below
			// use; getyId must not return null or this line throws.
			values.put(COLUMN_NAME_ID, user.getyId().toLowerCase());
			// Null fields are left out of the row rather than written as null, so those columns
			// take whatever default the table defines.
			if (user.getLoginName() != null)
				values.put(COLUMN_NAME_NICK, user.getLoginName());
			if (user.getHeadImage() != null)
				values.put(COLUMN_AVATAR, user.getHeadImage());
			if (user.getEmail() != null)
				values.put(COLUMN_EMAIL, user.getEmail());
			if (user.getPhoneNumber() != null)
				values.put(COLUMN_PHONE, user.getPhoneNumber());

			// insert to db
			db.insert(TABLE_NAME, null, values);

		}
	}

	/**
	 * Returns only rows whose email column holds the string "1", as UserEntity objects; the result
	 * is null, not an empty list, when nothing matches or the query throws.
	 */
	public List<UserEntity> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<UserEntity> users = null;
		if (db.isOpen()) {
			try {
				cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME
						+ " WHERE " + COLUMN_EMAIL + "=?", new String[] { "1" });

				if (cursor != null && cursor.getCount() > 0) {
					users = new ArrayList<UserEntity>();
					cursor.moveToFirst();
					// Walks the cursor from the first row until moveToNext reports no further row;
					// the getCount check above guarantees at least one row here.
					while (true) {
						UserEntity user = new UserEntity();
						String yId = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_ID));
						user.setyId(yId);
						String loginName = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME_NICK));
						user.setLoginName(loginName);
						String headUrl = cursor.getString(cursor
								.getColumnIndex(COLUMN_AVATAR));
						user.setHeadImage(headUrl);
						String email = cursor.getString(cursor
								.getColumnIndex(COLUMN_EMAIL));
						user.setEmail(email);
						String phone = cursor.getString(cursor
								.getColumnIndex(COLUMN_PHONE));
						user.setPhoneNumber(phone);
						users.add(user);

						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any partial list built before the failure is dropped, so callers see null for
				// every error.
				users = null;
			} finally {
				cursor.close();
				db.close();
			}
		}
		return users;
	}

	/**
	 * Rows are matched on the lower-cased old id, so giving user a different id renames the key;
	 * fields left null in user are not in values and keep their stored values.
	 */
	public void updateConservationUser(String oldyId, UserEntity user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getyId().toLowerCase());
		if (user.getLoginName() != null)
			values.put(COLUMN_NAME_NICK, user.getLoginName());
		if (user.getHeadImage() != null)
			values.put(COLUMN_AVATAR, user.getHeadImage());
		if (user.getEmail() != null)
			values.put(COLUMN_EMAIL, user.getEmail());
		if (user.getPhoneNumber() != null)
			values.put(COLUMN_PHONE, user.getPhoneNumber());

		if (db.isOpen()) {
			// update db
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(oldyId.toLowerCase()) });

		}
	}

	/**
	 * Reads only the first matching row; returns null when none matches or on error.
	 */
	public UserEntity getConservationUser(String yId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		UserEntity user = null;
		if (db.isOpen()) {
			try {
				cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME
						+ " WHERE " + COLUMN_NAME_ID + "=?",
						new String[] { yId.toLowerCase() });

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					user = new UserEntity();
					// The id comes from the argument as given, not from the stored lower-case
					// column, so the returned entity keeps the caller's casing.
					user.setyId(yId);
					String loginName = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_NICK));
					user.setLoginName(loginName);
					String headUrl = cursor.getString(cursor
							.getColumnIndex(COLUMN_AVATAR));
					user.setHeadImage(headUrl);
					String email = cursor.getString(cursor
							.getColumnIndex(COLUMN_EMAIL));
					user.setEmail(email);
					String phone = cursor.getString(cursor
							.getColumnIndex(COLUMN_PHONE));
					user.setPhoneNumber(phone);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				db.close();
			}
		}
		return user;
	}

	/**
	 * True when at least one row has the lower-cased id; false when none does or the query throws.
	 */
	public boolean userIsExists(String yId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME
						+ " WHERE " + COLUMN_NAME_ID + "=?",
						new String[] { yId.toLowerCase() });

				if (cursor != null && cursor.getCount() > 0) {
					// Returning here still runs the finally block, so cursor and database are
					// closed before the method exits.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				db.close();
			}
		}
		return false;
	}
}
